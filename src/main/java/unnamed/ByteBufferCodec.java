/*
 * Converts between ByteBuffers and ApiCall messages or single values. encodeMessage/decodeMessage
 * and encodeValue/decodeValue are the matching pairs.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface ByteBufferCodec {
    ByteBuffer encodeStrings(String first, String second);

    ByteBuffer encodeWithArgs(String first, String second, Object args);

    Object decodeValue(ByteBuffer bytes);

    ByteBuffer encodeMessage(ApiCall call);

    ApiCall decodeMessage(ByteBuffer bytes);

    ByteBuffer encodeValue(Object value);
}
