package com.obletix.definitions.utils.validation;

import java.util.List;
import java.util.function.BiConsumer;

/**
 * Combines the result of a {@link TranslationResult} into the result of another one.
 *
 * @param <T> the type of the result that receives the combination
 * @param <U> the type of the combined result
 */
public class Combiner<T, U> {

    private final BiConsumer<T, U> combiner;

    private TranslationResult<U> combinedResult = TranslationResult.empty();

    private Combiner(BiConsumer<T, U> combiner) {
        this.combiner = combiner;
    }

    public static <T, U> Combiner<T, U> using(BiConsumer<T, U> combiner) {
        return new Combiner<>(combiner);
    }

    /**
     * @return a combiner that adds the combined result to the target list when it is not null
     */
    public static <U> Combiner<List<U>, U> addInListIfNotNull(TranslationResult<U> elementResult) {
        return using((list, element) -> {
            if (element != null) {
                list.add(element);
            }
        });
    }

    public Combiner<T, U> with(TranslationResult<U> result) {
        this.combinedResult = result;
        return this;
    }

    void combineInto(TranslationResult<T> target) {
        if (target.getResult() != null) {
            combiner.accept(target.getResult(), combinedResult.getResult());
        }
        target.combineMessages(combinedResult);
    }
}
