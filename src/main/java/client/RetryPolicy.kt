package client

/**
 * Runs a request up to [tries] times, pausing between tries, until it gives an answer.
 */
internal class RetryPolicy(private val tries: Int = 3, private val pauseMillis: Long = 500) {

    fun <T> run(request: () -> T?): T? {
        repeat(tries) { attempt ->
            request()?.let { return it }
            if (attempt < tries - 1) Thread.sleep(pauseMillis)
        }
        return null
    }
}
