/*
 * Holds the result of an update request: a response code, a reply message and a list of update
 * packages.
 */
package com.ixtetor.wifi.update;

import java.util.List;

public class ACNUpdateResponse
{
    private String replyMessage;
    private int responseCode;
    /**
     * The list is a raw type, so callers must cast each element they read from it.
     */
    private List updatePackagesInfo;

    public String getReplyMessage()
    {
        return replyMessage;
    }

    public int getResponseCode()
    {
        return responseCode;
    }

    public List getUpdatePackagesInfo()
    {
        return updatePackagesInfo;
    }

    public void setReplyMessage(String replyMessage)
    {
        this.replyMessage = replyMessage;
    }

    public void setResponseCode(int responseCode)
    {
        this.responseCode = responseCode;
    }

    public void setUpdatePackagesInfo(List updatePackagesInfo)
    {
        this.updatePackagesInfo = updatePackagesInfo;
    }
}
