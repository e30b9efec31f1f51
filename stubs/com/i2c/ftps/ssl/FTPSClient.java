/*
 * Stand-in for the separate FTPS library that the job was written against, which can't be had
 * here. It keeps that library's calls and hands the work on to Apache Commons Net.
 */
package com.i2c.ftps.ssl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.regex.Pattern;
import javax.net.ssl.TrustManagerFactory;
import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FTPSClient
{

    private final org.apache.commons.net.ftp.FTPSClient client = new org.apache.commons.net.ftp.FTPSClient(true);

    /**
     * Appends the FTP dialogue, with the login hidden, to ftps.log in logPath.
     */
    public FTPSClient(String logPath)
        throws IOException
    {
        File dir = new File(logPath);
        dir.mkdirs();
        client.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(new FileWriter(new File(dir, "ftps.log"), true), true), true));
    }

    /**
     * Implicit TLS. With a serverCertFilePath only the X.509 certificate in that file is trusted.
     */
    public void connect(String host, int port, String userId, String password, String serverCertFilePath)
        throws Exception
    {
        if(serverCertFilePath != null)
        {
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            try(InputStream in = new FileInputStream(serverCertFilePath))
            {
                trusted.setCertificateEntry("server", CertificateFactory.getInstance("X.509").generateCertificate(in));
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(trusted);
            client.setTrustManager(factory.getTrustManagers()[0]);
        }
        try
        {
            client.connect(host, port);
            if(!client.login(userId, password))
                throw new IOException((new StringBuffer()).append("Login refused -- > ").append(client.getReplyString()).toString());
            client.execPBSZ(0);
            client.execPROT("P");
            client.enterLocalPassiveMode();
            client.setFileType(FTP.BINARY_FILE_TYPE);
        }
        catch(Exception exp)
        {
            // Closed here, so that quit has nothing to log out of and the cause reaches the caller.
            client.disconnect();
            throw exp;
        }
    }

    /**
     * Downloads the files of remotePath whose names match the wildcard (* any run, ? one
     * character) into localPath.
     */
    public void getFilesUsingWildCard(String wildCard, String remotePath, String localPath)
        throws IOException
    {
        StringBuffer regExp = new StringBuffer();
        for(int i = 0; i < wildCard.length(); i++)
        {
            char c = wildCard.charAt(i);
            if(c == '*')
                regExp.append(".*");
            else
            if(c == '?')
                regExp.append('.');
            else
                regExp.append(Pattern.quote(String.valueOf(c)));
        }
        Pattern pattern = Pattern.compile(regExp.toString());
        FTPFile files[] = client.listFiles(remotePath);
        if(!FTPReply.isPositiveCompletion(client.getReplyCode()))
            throw new IOException((new StringBuffer()).append("Unable to list ").append(remotePath).append(" -- > ").append(client.getReplyString()).toString());
        for(int i = 0; i < files.length; i++)
        {
            String name = files[i].getName();
            if(!files[i].isFile() || !pattern.matcher(name).matches())
                continue;
            try(OutputStream out = new FileOutputStream(new File(localPath, name)))
            {
                if(!client.retrieveFile((new StringBuffer()).append(remotePath).append("/").append(name).toString(), out))
                    throw new IOException((new StringBuffer()).append("Unable to download ").append(name).append(" -- > ").append(client.getReplyString()).toString());
            }
        }
    }

    public void quit()
        throws IOException
    {
        if(!client.isConnected())
            return;
        try
        {
            client.logout();
        }
        finally
        {
            client.disconnect();
        }
    }
}
