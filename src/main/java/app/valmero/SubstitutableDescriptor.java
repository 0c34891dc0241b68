/*
 * Typed Declaration offering a CopyBuilder factory and a two-argument substitute operation.
 */
package app.valmero;

import app.callback.Typed;

public interface SubstitutableDescriptor extends Declaration, Typed {
	interface CopyBuilder extends FunctionMetadata, Typed {
	}

	CopyBuilder newCopyBuilder();

	Object substitute(Object obj, Object obj2);
}
