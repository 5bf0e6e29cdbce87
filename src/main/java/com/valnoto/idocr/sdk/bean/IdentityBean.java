package com.valnoto.idocr.sdk.bean;

/**
 * The text fields of a resident ID card as IdentityParser reads them; sex and nation are the
 * card's codes.
 */
public class IdentityBean {
    public String name;
    public String sex;
    public String nation;
    public String birthDate;
    public String address;
    public String idnum;
    public String signingOrganization;
    public String beginTime;
    public String endTime;

    @Override
    public String toString() {
        return "IdentityBean{name='" + name + "', sex='" + sex + "', nation='" + nation + "', birthDate='"
                + birthDate + "', address='" + address + "', idnum='" + idnum + "', signingOrganization='"
                + signingOrganization + "', beginTime='" + beginTime + "', endTime='" + endTime + "'}";
    }
}
