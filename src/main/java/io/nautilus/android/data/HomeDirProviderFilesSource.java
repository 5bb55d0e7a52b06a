package io.nautilus.android.data;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

/**
 * Home directory of the provider files, with the known geo database file names and their kinds.
 */
public final class HomeDirProviderFilesSource {
    public final File homeDir;

    /**
     * Pairs of file name and kind. Several names share a kind: both geoip.metadb and Country.mmdb
     * map to "mmdb". The list has a fixed size.
     */
    public static final List<Pair<String, String>> KNOWN_GEO_FILES = java.util.Arrays.asList(
        new Pair<>("geoip.metadb", "mmdb"),
        new Pair<>("Country.mmdb", "mmdb"),
        new Pair<>("GeoIP.dat", "geoip"),
        new Pair<>("geosite.dat", "geosite"),
        new Pair<>("ASN.mmdb", "asn")
    );

    public HomeDirProviderFilesSource(File homeDir) {
        this.homeDir = homeDir;
    }

    /** The known geo files present in [homeDir], in the order of [KNOWN_GEO_FILES]. */
    public final List<GeoFileRow> listGeoFiles() {
        ArrayList<GeoFileRow> destination = new ArrayList<>();
        for (Pair<String, String> entry : KNOWN_GEO_FILES) {
            File file = new File(homeDir, entry.getFirst());
            // Only regular files count, so missing names and directories are skipped.
            if (file.isFile()) {
                destination.add(new GeoFileRow(file.length(), file.lastModified(), entry.getFirst(), entry.getSecond()));
            }
        }
        return destination;
    }

    /**
     * Size of the file of the rule provider [name], read from ruleset/ under [homeDir] with any
     * extension (ruleset/ads.yaml, ruleset/ads.mrs); null when it has none, as an inline provider.
     */
    public final Long providerFileSize(String name) {
        File[] files = new File(homeDir, "ruleset").listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            String fileName = file.getName();
            int dot = fileName.lastIndexOf('.');
            if (file.isFile() && (dot < 0 ? fileName : fileName.substring(0, dot)).equals(name)) {
                return file.length();
            }
        }
        return null;
    }
}
