package com.elnezo.cuebiqsdk.sdk2.storage;

import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError;
import com.elnezo.cuebiqsdk.kotlinfeat.QTry;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// Modifications are done by overwriting the stored value (write), not by appending.
public interface Storage<Model> {
    Model getCurrentValue();
    QTry<Unit, ElnezoError> write(Model newValue);

    QTry<Unit, ElnezoError> modify(Function1<? super Model, ? extends Model> f);

    // Default implementation of modify: applies f to the current value and writes the result.
    final class DefaultImpls {
        public static<Model> QTry<Unit, ElnezoError>
        modify(Storage<Model> $this, Function1<? super Model, ? extends Model> f) {
            // Read and write are separate calls with nothing held between them, so a write landing
            // in between is overwritten by f's result.
            return $this.write(f.invoke($this.getCurrentValue()));
        }
    }
}
