/*
 * Gson-mapped error payload carrying a message and optional internal or external resource links,
 * with checks for which links are present. The setters let each field be filled in code as well as
 * from JSON.
 */
package com.taldelia.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Error implements Serializable {

    private static final long serialVersionUID = 5999155507757514199L;
    @SerializedName("message")
    protected String message;
    @SerializedName("externalResourceURL")
    private String externalResourceURL;
    @SerializedName("internalURLScheme")
    private String internalURLScheme;

    public String getMessage() {
        return message;
    }

    /**
     * True when either link is non-null and non-empty; for example, an empty internalURLScheme
     * with externalResourceURL set to "x" gives false and then true, so the result is true.
     */
    public boolean hasResource()
    {
        return (hasInternalURL() || hasExternalURL() );
    }

    public boolean hasInternalURL()
    {
        return (internalURLScheme != null && ! internalURLScheme.isEmpty());
    }

    public boolean hasExternalURL()
    {
        return (externalResourceURL != null && ! externalResourceURL.isEmpty());
    }

    public String getExternalResourceURL()
    {
        return externalResourceURL;
    }

    public String getInternalURLScheme()
    {
        return internalURLScheme;
    }

    public void setMessage(String value) { message = value; }
    public void setExternalResourceURL(String value) { externalResourceURL =  value; }
    public void setInternalURLScheme(String value) { internalURLScheme = value; }

}
