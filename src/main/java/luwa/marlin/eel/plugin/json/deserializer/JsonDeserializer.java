package luwa.marlin.eel.plugin.json.deserializer;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * Turns JSON into domain objects of type T; implementers provide only the ObjectNode variant.
 */
public interface JsonDeserializer<T> {

    /**
     * Deserialize the given JSON into a domain object.
     *
     * @param node An object node containing all information in JSON format.
     * @return A domain object, that essentially represents the information in the JSON.
     */
    T deserialize(ObjectNode node);

    /**
     * A new ObjectMapper is built per call. Read errors and non-object JSON come back as an
     * unchecked RuntimeException.
     */
    default T deserialize(InputStream inputStream) {
        try {
            return deserialize(new ObjectMapper().readValue(inputStream, ObjectNode.class));
        } catch (IOException e) {
            throw new RuntimeException("Cannot deserialize the given JSON.", e);
        }
    }

    default T deserialize(String json) {
        // Encoded as UTF-8, which Jackson detects from the bytes, whatever the platform charset.
        return deserialize(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Every element must be a JSON object, otherwise the cast throws ClassCastException. The
     * result keeps the array order, and an empty array gives an empty list.
     */
    default List<T> deserializeArray(ArrayNode arrayNode) {
        return StreamSupport
                .stream(arrayNode.spliterator(), false)
                .map(objectNode -> deserialize((ObjectNode) objectNode))
                .collect(Collectors.toList());
    }

}
