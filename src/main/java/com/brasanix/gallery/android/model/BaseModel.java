/*
 * Common serializable base for the gallery models, carrying paging and error fields that every
 * subclass inherits; it is a plain bean whose fields start at null, 0 or false until set.
 */
package com.brasanix.gallery.android.model;

import java.io.Serializable;

/**
 * model公共部分
 */
public class BaseModel implements Serializable {

    /**
     * A fixed id keeps serialized instances readable across builds as long as field changes stay
     * compatible.
     */
    private static final long serialVersionUID = -3692030070762553288L;

    /**
     * 错误码
     */
    private String errorCode;

    /**
     * 页码
     */
    private int page;

    /**
     * 总数
     */
    private int totalNum;

    /**
     * 是否有下一页
     */
    private boolean hasNext;

    /**
     * 图片基础地址
     */
    private String baseUrl;

    /**
     * 头像基础地址
     */
    private String iconUrl;

    /**
     * Being a String, it can hold BaseJsonHelper's codes such as connection_fail as well as
     * numeric ones like -1.
     */
    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * In UserServiceImplHelper's friend list only the first element gets totalNum and hasNext; the
     * others keep 0 and false.
     */
    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
