/*
 * Holds camera shot metadata for one photo as plain fields with getters and setters, and renders
 * them as a JSON string in toString. Callers fill it through the setters, and toString reads the
 * same fields back through the getters. A field added here therefore also needs its own put line
 * in toString to appear in the output.
 */
package com.brasanix.gallery.android.model;

import com.brasanix.gallery.android.constant.GalleryConstant;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ExifModel implements Serializable, GalleryConstant {
    
    /**
     * Version value Java serialization checks when reading a stored ExifModel; changing it makes
     * copies serialized under the old value fail to load.
     */
    private static final long serialVersionUID = -4779753681225598842L;
    
    /**
     * 公司名称
     */
    private String companyName;
    
    /**
     * 拍摄日期
     */
    private long shootingDate;
    
    /**
     * 规格
     */
    private String size;
    
    /**
     * 焦距
     */
    private String focalLength;
    
    /**
     * 光圈
     */
    private String aperture;
    
    /**
     * 曝光时间
     */
    private String exposureTime;
    
    /**
     * 感光度
     */
    private int Sensitivity;
    
    /**
     * 是否闪光灯
     */
    private int isFlash;
    
    /**
     * 测光模式
     */
    private String meteringMode;

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public long getShootingDate() {
        return shootingDate;
    }

    public void setShootingDate(long shootingDate) {
        this.shootingDate = shootingDate;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getFocalLength() {
        return focalLength;
    }

    public void setFocalLength(String focalLength) {
        this.focalLength = focalLength;
    }

    public String getAperture() {
        return aperture;
    }

    public void setAperture(String aperture) {
        this.aperture = aperture;
    }

    public String getExposureTime() {
        return exposureTime;
    }

    public void setExposureTime(String exposureTime) {
        this.exposureTime = exposureTime;
    }

    public int getSensitivity() {
        return Sensitivity;
    }

    /**
     * Writes the capitalized field Sensitivity; no this. prefix is needed because the parameter
     * name differs in case.
     */
    public void setSensitivity(int sensitivity) {
        Sensitivity = sensitivity;
    }

    public int getIsFlash() {
        return isFlash;
    }

    public void setIsFlash(int isFlash) {
        this.isFlash = isFlash;
    }

    public String getMeteringMode() {
        return meteringMode;
    }

    public void setMeteringMode(String meteringMode) {
        this.meteringMode = meteringMode;
    }

    
    @Override
    public String toString() {
        // Stays empty when a put fails, so a JSONException yields an empty string rather than
        // partial JSON.
        String result = "";
        JSONObject obj = new JSONObject();
        try {
            // Null strings are written as empty strings so every key is present, because putting
            // null into a JSONObject leaves the key out; a null company name gives
            // "company_name":"".
            obj.put("company_name", getCompanyName() == null ? "" : getCompanyName());
            // Primitive fields are written as they are, so an unset shooting date, sensitivity or
            // flash flag appears as 0.
            obj.put("shooting_date", getShootingDate());
            obj.put("size", getSize() == null ? "" : getSize());
            obj.put("focal_length", getFocalLength() == null ? "" : getFocalLength());
            obj.put("aperture", getAperture() == null ? "" : getAperture());
            obj.put("exposure_time", getExposureTime() == null ? "" : getExposureTime());
            obj.put("sensitivity", getSensitivity());
            obj.put("is_flash", getIsFlash());
            obj.put("metering_mode", getMeteringMode() == null ? "" : getMeteringMode());
            
            result = obj.toString();
        } catch (JSONException e) {
        }
        
        return result;
    }
     
    
}
