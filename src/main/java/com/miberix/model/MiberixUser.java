package com.miberix.model;

import java.io.Serializable;

/**
 * Data holder for one user as the lists and profile screens show it, serializable so it can be
 * passed in the "mMiberixUser" extra. userInstallId is the objectId of the user's installation,
 * the address of pushes to that user.
 */
public class MiberixUser implements Serializable {
    private static final long serialVersionUID = 1L;
    String userId, userName, userEmail, userImage, userInstallId, countryCode, countryName, phoneNumber, dialCode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getUserInstallId() {
        return userInstallId;
    }

    public void setUserInstallId(String userInstallId) {
        this.userInstallId = userInstallId;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getDialCode() {
        return dialCode;
    }

    public void setDialCode(String dialCode) {
        this.dialCode = dialCode;
    }
}
