/*
 * Holds one row of scan results as plain fields with getters and setters, and the level field
 * decides which of isDanger, isRisk and isRiskLow holds. Each of those tests level for equality
 * with one constant. A fresh bean has level 0, so it answers false to all three, as does any level
 * other than 3, 2 and 50.
 */
package bean;

/**
 * An item the scans found, or a protection setting that is off: its package (or the setting's
 * key, or a file's path), name, level (3 danger, 2 risk, 50 a setting), what was found, and
 * whether the user ignores it.
 */
public class AppInfoBean {

    public static final int LEVEL_DANGER = 3;
    public static final int LEVEL_RISK = 2;
    /**
     * Settings use 50, well apart from the app levels 3 and 2, so no level test mistakes a setting
     * for an app finding.
     */
    public static final int LEVEL_SETTING = 50;

    private String packageName;
    private String name;
    private int level;
    /**
     * Compared with 8997 by isSettingsContentThree.
     */
    private int riskType;
    private String riskName;
    private boolean ignored;
    private boolean app;
    private boolean installItem;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getRiskType() {
        return riskType;
    }

    public void setRiskType(int riskType) {
        this.riskType = riskType;
    }

    public String getRiskName() {
        return riskName;
    }

    public void setRiskName(String riskName) {
        this.riskName = riskName;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public boolean isApp() {
        return app;
    }

    public void setApp(boolean app) {
        this.app = app;
    }

    /** A warning about installing from unknown sources rather than about one app. */
    public boolean isInstallItem() {
        return installItem;
    }

    public void setInstallItem(boolean installItem) {
        this.installItem = installItem;
    }

    public boolean isDanger() {
        return level == LEVEL_DANGER;
    }

    public boolean isRisk() {
        return level == LEVEL_RISK;
    }

    /** A setting left off: the lowest kind of risk. */
    public boolean isRiskLow() {
        return level == LEVEL_SETTING;
    }

    /** The ignored setting is safe browsing. */
    public boolean isSettingsContentTwo() {
        // Calls equals on the literal, so a null package name gives false rather than an
        // exception.
        return "open_url_protection".equals(packageName);
    }

    /** The ignored setting is the media-framework (stagefright) weakness. */
    public boolean isSettingsContentThree() {
        return riskType == 8997;
    }
}
