/*
 * Carries one entry of the deep-scan results as plain fields. File findings fill the path, threat
 * id, names and level, while recommendation rows carry an adviceType. Nothing here checks which
 * kind an item is, and adviceType stays 0 unless it is set, which matches no advice constant here.
 */
package bean;

/**
 * A deep-scan finding (a file: its path, the threat and its level) or a recommendation (its
 * advice type, 1001 for the app lock).
 */
public class ScanItem {

    public static final int ADVICE_APP_LOCK = 1001;

    private String path;
    private String threatId;
    private String virusName;
    private String typeName;
    private int level;
    private int adviceType;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The threat's id in the engine's signature list, which names its reasons. */
    public String getThreatId() {
        return threatId;
    }

    public void setThreatId(String threatId) {
        this.threatId = threatId;
    }

    public String getVirusName() {
        return virusName;
    }

    public void setVirusName(String virusName) {
        this.virusName = virusName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getAdviceType() {
        return adviceType;
    }

    public void setAdviceType(int adviceType) {
        this.adviceType = adviceType;
    }
}
