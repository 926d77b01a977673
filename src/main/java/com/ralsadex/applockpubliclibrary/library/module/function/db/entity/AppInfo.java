/*
 * A mutable record of one listed app: its label, its package, and flags for recommended, locked
 * and checked. copyFrom overwrites every field from another record. Equality and hashing look only
 * at the package and the label.
 */
package com.ralsadex.applockpubliclibrary.library.module.function.db.entity;

/** An app as the app lock lists it: one launcher entry of a package. */
public class AppInfo {

    private String name;
    private String packageName;
    private boolean recommended;
    private boolean locked;
    private boolean checked;

    public void copyFrom(AppInfo other) {
        name = other.name;
        packageName = other.packageName;
        recommended = other.recommended;
        locked = other.locked;
        checked = other.checked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** The same entry: the same package and name, whatever the flags. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppInfo)) {
            return false;
        }
        AppInfo other = (AppInfo) o;
        // Because only the package and label are compared, a ticked and an unticked copy of the
        // same entry match, so contains or indexOf finds it whatever its check state.
        return String.valueOf(packageName).equals(other.packageName) && String.valueOf(name).equals(other.name);
    }

    @Override
    public int hashCode() {
        // Multiplies the package's hash by 31 and adds the label's hash, so the hash uses the same
        // two fields that equals compares.
        return String.valueOf(packageName).hashCode() * 31 + String.valueOf(name).hashCode();
    }
}
