package app.core

import android.net.Uri

/**
 * An implementation of the [Parser] interface using android's Uri
 * class to parse Strings.
 */
class UriParser : Parser<String, Uri> {
    /**
     * Parses [entry] with android's Uri.parse method; [options] is not used.
     */
    override fun parseUri(entry: String, options: Options): Uri {
        // Uri.parse does not validate, so malformed strings still return a Uri.
        return Uri.parse(entry)
    }
}
