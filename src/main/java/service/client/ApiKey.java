/*
 * Holds an optional API name as Play services client options and is built through ApiKeyBuilder;
 * toBundle exports that name, and equals and hashCode depend on it alone.
 */
package service.client;

import android.os.Bundle;

public class ApiKey implements com.google.android.gms.common.api.Api.ApiOptions.Optional {

    ApiKey(String apiName, ApiKeyTag debugLog){
        super();
        
        this.apiName = apiName;
    }

    public static ApiKeyBuilder builder(){
        return new ApiKeyBuilder(null);
    }

    /**
     * A null name yields an empty Bundle, so DEFAULT, built with no name ever set on its builder,
     * exports nothing.
     */
    public final Bundle toBundle(){
        Bundle bundle = new Bundle();
        if(apiName != null)
            bundle.putString("api", apiName);
        return bundle;
    }

    @Override
    public final boolean equals(Object obj){
        if(obj == this)
            return true;
        if(!(obj instanceof ApiKey))
            return false;
        else{
            ApiKey apiKey = (ApiKey)obj;
            return java.util.Objects.equals(apiName, apiKey.apiName);
        }
    }

    @Override
    public final int hashCode(){
        return java.util.Objects.hash(new Object[] {
            apiName
        });
    }

    public static final ApiKey DEFAULT = ApiKey.builder().build();
    private final String apiName;

    public static class ApiKeyBuilder {

        public ApiKey build(){
            return new ApiKey(apiName, null);
        }
        
        
        private String apiName;
        
        ApiKeyBuilder(BuilderTag tag) {
        }
    }
}
