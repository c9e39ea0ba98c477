package sdk.core.impl.modules.network.transport.encoding

import org.json.JSONObject

/**
 * Request and answer bodies: JSON as UTF-8 bytes.
 */
internal class DataEncoder {
    fun encode(body: JSONObject): ByteArray = body.toString().toByteArray(Charsets.UTF_8)

    fun decode(bytes: ByteArray): JSONObject = JSONObject(String(bytes, Charsets.UTF_8))
}
