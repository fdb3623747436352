// Stand-in for the GPX parser's Metadata (the library is not served here): a GPX file's metadata.
package io.ticofab.androidgpxparser.parser.domain;

/**
 * Metadata of a GPX file.
 */
public class Metadata {
    private final String name;

    public Metadata(String name) {
        this.name = name;
    }

    /**
     * The file's name, or null when it has none.
     */
    public String getName() {
        return name;
    }
}
