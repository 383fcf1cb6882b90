/*
 * The bundled block list sources. key is stored in the categories preference, id names the
 * downloaded copy files/lists/<id>.txt and assetPath the bundled asset that is read while no
 * download exists.
 */
package unnamed;

import java.util.List;

public enum BlocklistSource {
    ADS("ads"),
    TRACKERS("trackers"),
    MALWARE("malware"),
    PHISHING("phishing");

    /** Every source in declaration order, read as a field by Java and Kotlin callers. */
    public static final List<BlocklistSource> entries = List.of(values());

    public final String key;
    public final String id;
    public final String assetPath;

    BlocklistSource(String id) {
        this.key = id;
        this.id = id;
        this.assetPath = "lists/" + id + ".txt";
    }
}
