/*
 * Consumer side of a suspendable sequence: consume hands the sequence's iterator to emitAll and
 * passes the suspended marker back unchanged so the caller can suspend, otherwise returning
 * UnitValue.INSTANCE.
 */
package app.sequence;

import java.util.Iterator;

import app.core.UnitValue;
import app.coroutines.Resumable;
import app.coroutines.SuspendMarkers;

public abstract class SequenceCollector {
    public abstract Object emit(Object value, Resumable resumable);

    public abstract Object emitAll(Iterator it, Resumable resumable);

    public final Object consume(Sequence sequence, Resumable resumable) {
        Object result = emitAll(sequence.iterator(), resumable);
        return result == SuspendMarkers.suspendedMarker() ? result : UnitValue.INSTANCE;
    }
}
