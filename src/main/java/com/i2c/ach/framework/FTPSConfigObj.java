/*
 * Settings for fetching return files over FTPS: server host and port, the remote folder, the
 * login, the server certificate file, and the ODFI routing number whose naming rows and last
 * processed date choose the files. The tests give ftpsPath as a server path such as /Returns and
 * serverCertFilePath as a PEM certificate exported with keytool.
 */
package com.i2c.ach.framework;

public class FTPSConfigObj
{

    private String ftpsHost;
    private String ftpsPath;
    /**
     * A primitive int, so an unset port reads 0.
     */
    private int ftpsPort;
    private String userId;
    private String password;
    private String serverCertFilePath;
    private String odfiRoutingNo;

    public String getFtpsHost()
    {
        return ftpsHost;
    }

    public void setFtpsHost(String ftpsHost)
    {
        this.ftpsHost = ftpsHost;
    }

    public String getFtpsPath()
    {
        return ftpsPath;
    }

    public void setFtpsPath(String ftpsPath)
    {
        this.ftpsPath = ftpsPath;
    }

    public int getFtpsPort()
    {
        return ftpsPort;
    }

    public void setFtpsPort(int ftpsPort)
    {
        this.ftpsPort = ftpsPort;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getServerCertFilePath()
    {
        return serverCertFilePath;
    }

    public void setServerCertFilePath(String serverCertFilePath)
    {
        this.serverCertFilePath = serverCertFilePath;
    }

    public String getOdfiRoutingNo()
    {
        return odfiRoutingNo;
    }

    public void setOdfiRoutingNo(String odfiRoutingNo)
    {
        this.odfiRoutingNo = odfiRoutingNo;
    }
}
