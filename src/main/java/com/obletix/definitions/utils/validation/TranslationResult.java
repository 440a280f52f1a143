package com.obletix.definitions.utils.validation;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.utils.conversion.ConversionMessage;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.MapEntryUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * The result of a conversion, which may be null, with the messages reported while computing it.
 *
 * @param <T> the type of the result
 */
public class TranslationResult<T> {

    private T result;

    private final List<ApiDefinitionMessage> messages = new ArrayList<>();

    public TranslationResult() {
        this(null);
    }

    public TranslationResult(T result) {
        this.result = result;
    }

    public static <T> TranslationResult<T> of(T result) {
        return new TranslationResult<>(result);
    }

    public static <T> TranslationResult<T> of(T result, List<ApiDefinitionMessage> messages) {
        return new TranslationResult<>(result).addMessages(messages);
    }

    public static <T> TranslationResult<T> empty() {
        return new TranslationResult<>();
    }

    public static <K, V> TranslationResult<Map.Entry<K, V>> ofEntry(K key, V value) {
        return of(MapEntryUtils.createEntry(key, value));
    }

    /**
     * @return a function that turns an empty map into null, to be given to {@link #map(Function)}
     */
    @SuppressWarnings("squid:S00100")
    public static <K, V> Function<Map<K, V>, Map<K, V>> EMPTY_MAP_REMOVER() {
        return map -> map == null || map.isEmpty() ? null : map;
    }

    public T getResult() {
        return result;
    }

    public TranslationResult<T> setResult(T result) {
        this.result = result;
        return this;
    }

    public List<ApiDefinitionMessage> getMessages() {
        return messages;
    }

    public TranslationResult<T> addMessages(List<ApiDefinitionMessage> messages) {
        this.messages.addAll(messages);
        return this;
    }

    /**
     * Appends a message whose text is the template of the given message filled with the arguments.
     */
    public TranslationResult<T> addFieldMessage(ConversionMessage message, ElementPath functionalPath, String code,
                                                ValidationMessage.Type type, Object... arguments) {
        String text = MessageFormat.format(message.getMessageTemplate(), arguments);
        messages.add(new ApiDefinitionMessage(code, type, functionalPath, text));
        return this;
    }

    public TranslationResult<T> combineMessages(TranslationResult<?> other) {
        return addMessages(other.messages);
    }

    /**
     * Calls the combiner's consumer with this result and the combined one (when this result is not null), then takes
     * the combined result's messages.
     */
    public TranslationResult<T> combineWith(Combiner<T, ?> combiner) {
        combiner.combineInto(this);
        return this;
    }

    public <U> TranslationResult<T> combineWith(TranslationResult<U> other, BiConsumer<T, U> combiner) {
        return combineWith(Combiner.using(combiner).with(other));
    }

    /**
     * Applies the function at once to a non-null result; an empty result stays empty. The messages are kept.
     */
    public <R> TranslationResult<R> map(Function<? super T, ? extends R> mapper) {
        return new TranslationResult<R>(result == null ? null : mapper.apply(result)).addMessages(messages);
    }

    /**
     * @return a result holding the entry (key, this result), or no result when this one has none
     */
    public <K> TranslationResult<Map.Entry<K, T>> toEntryTranslationResult(K key) {
        return map(value -> MapEntryUtils.createEntry(key, value));
    }
}
