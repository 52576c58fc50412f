/*
 * Builds a new list by handing each source element, together with its index, to a Processor and
 * collecting the results in the same order.
 */
package com.bririrex.app.ui.widget.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps a list element by element.
 */
public class ConvertFountional {

    public interface Processor<S, R> {
        R process(S element, int index);
    }

    public static <S, R> List<R> forEach(List<S> source, Processor<S, R> processor) {
        List<R> result = new ArrayList<>();
        // A null source gives an empty list rather than an exception; an empty source gives an
        // empty list too.
        if (source == null) {
            return result;
        }
        for (int i = 0; i < source.size(); i++) {
            result.add(processor.process(source.get(i), i));
        }
        return result;
    }
}
