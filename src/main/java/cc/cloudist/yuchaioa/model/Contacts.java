/*
 * Gson target for one address-book entry: each public string field is filled from the uppercase
 * JSON key named in its annotation, and keys missing from the JSON leave the field null. Field
 * names differ from the keys, as textAttribute1 does from TEXT_ATTRIBUTE1, so a field can be
 * renamed without changing parsing, but editing an annotation value breaks the mapping.
 */
package cc.cloudist.yuchaioa.model;

import com.google.gson.annotations.SerializedName;

/**
 * 通讯录信息
 */
public class Contacts extends Model {
    @SerializedName("EMPLOYEE_CODE")
    public String employeeCode;
    @SerializedName("EMPLOYEE_ID")
    public String employeeId;
    @SerializedName("EMPLOYEE_NAME")
    public String employeeName;
    @SerializedName("ORGANIZATION_CODE")
    public String organizationCode;
    @SerializedName("ORGANIZATION_NAME")
    public String organizationName;
    @SerializedName("CUR_ORGANIZATION_CODE")
    public String curOrganizationCode;
    @SerializedName("COMPANY_NAME")
    public String companyName;
    @SerializedName("POSITION_NAME")
    public String positionName;
    @SerializedName("OFFICE_PHONE")
    public String officePhone;
    @SerializedName("PHONE")
    public String phone;
    @SerializedName("EMAIL")
    public String email;
    @SerializedName("COMPANY_CODE")
    public String companyCode;
    @SerializedName("SEX")
    public String sex;
    @SerializedName("TEXT_ATTRIBUTE1")
    public String textAttribute1;
}
