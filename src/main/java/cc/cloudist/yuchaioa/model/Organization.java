/*
 * Holds one organization unit with code, name, level and parent code, filled by Gson from the
 * uppercase keys in the annotations. It links to at most one child through sonOrganizaton. That
 * field has no annotation, so Gson matches it by its own field name. Every field is private and
 * reached through a getter and setter pair.
 */
package cc.cloudist.yuchaioa.model;

import com.google.gson.annotations.SerializedName;

public class Organization {

    @SerializedName("ORGANIZATION_CODE")
    private String organizationCode;
    @SerializedName("ORGANIZATION_NAME")
    private String organizationName;
    @SerializedName("ORGANIZATION_LEVEL")
    private String organizationLevel;
    @SerializedName("PARENT_ORGANIZATION")
    private String parentOrganization;

    /**
     * A single child, not a list; following this field from each child to the next gives one
     * linked path down the hierarchy.
     */
    private Organization sonOrganizaton;

    public Organization getSonOrganizaton() {
        return sonOrganizaton;
    }

    public void setSonOrganizaton(Organization sonOrganizaton) {
        this.sonOrganizaton = sonOrganizaton;
    }

    /**
     * Leaves every field null.
     */
    public Organization() {
    }

    /**
     * Leaves sonOrganizaton null; set it afterwards with setSonOrganizaton.
     */
    public Organization(String organizationCode, String organizationName, String organizationLevel, String parentOrganization) {
        this.organizationCode = organizationCode;
        this.organizationName = organizationName;
        this.organizationLevel = organizationLevel;
        this.parentOrganization = parentOrganization;
    }

    public String getParentOrganization() {
        return parentOrganization;
    }

    public void setParentOrganization(String parentOrganization) {
        this.parentOrganization = parentOrganization;
    }

    public String getOrganizationCode() {
        return organizationCode;
    }

    public void setOrganizationCode(String organizationCode) {
        this.organizationCode = organizationCode;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getOrganizationLevel() {
        return organizationLevel;
    }

    public void setOrganizationLevel(String organizationLevel) {
        this.organizationLevel = organizationLevel;
    }

    /**
     * Prints the child through its own toString, so the text nests one level deeper for each
     * linked child.
     */
    @Override
    public String toString() {
        return "Organization{" +
                "organizationCode='" + organizationCode + '\'' +
                ", organizationName='" + organizationName + '\'' +
                ", organizationLevel='" + organizationLevel + '\'' +
                ", parentOrganization='" + parentOrganization + '\'' +
                ", sonOrganizaton=" + sonOrganizaton +
                '}';
    }
}
