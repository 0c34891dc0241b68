/*
 * A Callback whose invoke takes four objects and returns one.
 */
package app.callback;

import app.function.Callback;

public interface QuadCallback extends Callback {

    Object invoke(Object t1, Object t2, Object t3, Object t4);

}
