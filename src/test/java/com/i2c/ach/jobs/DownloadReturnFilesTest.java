/*
 * Runs ReturnProcessor.downloadReturnFiles against a local Apache FtpServer on implicit TLS, whose
 * remote Returns folder holds return files dated today, yesterday and two days ago plus an
 * unrelated file. Each test starts from an ODFI row last processed yesterday with a naming rule of
 * prefix, yyyyMMdd date and *.ach, so the expected wildcards are yesterday's and today's. The
 * tests then check which files reach the incoming folder and where return_lproc_on ends up.
 */
package com.i2c.ach.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.i2c.ach.database.ReturnProcessorDAO;
import com.i2c.ach.framework.FTPSConfigObj;
import java.io.File;
import java.net.ServerSocket;
import java.sql.Connection;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DownloadReturnFilesTest
{

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Connection con;
    private FtpServer server;
    private FTPSConfigObj ftps = new FTPSConfigObj();
    private File cert;
    private File downloads;
    private static final String TODAY = LocalDate.now().toString();

    private static String returnFile(int daysAgo)
    {
        // daysAgo 1 gives the prefix, yesterday's date as eight digits and _1.ach, which that
        // day's wildcard matches.
        return "RET091005768_" + LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("yyyyMMdd")) + "_1.ach";
    }

    private void keytool(String... args)
        throws Exception
    {
        String command[] = new String[args.length + 1];
        command[0] = System.getProperty("java.home") + "/bin/keytool";
        System.arraycopy(args, 0, command, 1, args.length);
        // Uses the keytool of the running JDK; a nonzero exit fails setup at once.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    @Before
    public void setUp()
        throws Exception
    {
        String keystore = new File(tmp.getRoot(), "server.p12").getPath();
        cert = new File(tmp.getRoot(), "server.pem");
        // Key pair for CN=localhost, valid two days, made fresh for each test.
        keytool("-genkeypair", "-keystore", keystore, "-storepass", "secret", "-alias", "ftps", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2");
        // -rfc exports PEM text, the file later given to the client as its server certificate
        // path.
        keytool("-exportcert", "-rfc", "-keystore", keystore, "-storepass", "secret", "-alias", "ftps", "-file", cert.getPath());
        int port;
        // Binding port 0 lets the system pick a free port, which is released again for the FTP
        // listener.
        try(ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(new File(keystore));
        ssl.setKeystorePassword("secret");
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(port);
        listener.setSslConfiguration(ssl.createSslConfiguration());
        // Implicit mode starts TLS with the connection rather than after an AUTH command.
        listener.setImplicitSsl(true);
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("ftp_user");
        user.setPassword("secret");
        user.setHomeDirectory(tmp.newFolder("home").getPath());
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();

        // Created under the user's home, so the remote path /Returns resolves to it.
        File returns = tmp.newFolder("home", "Returns");
        for(int i = 0; i < 3; i++)
            TestDatabase.write(returns, returnFile(i), "return file " + i);
        TestDatabase.write(returns, "OTHER.ach", "other");
        downloads = tmp.newFolder("incoming");
        ftps.setFtpsHost("127.0.0.1");
        ftps.setFtpsPort(port);
        ftps.setFtpsPath("/Returns");
        ftps.setUserId("ftp_user");
        ftps.setPassword("secret");
        ftps.setOdfiRoutingNo("091005768");
        con = TestDatabase.connect();
        // Last processed is yesterday and auto_return_flag is Y; the second row supplies the
        // prefix, date pattern and *.ach suffix.
        TestDatabase.execute(con, "insert into ach_odfis values ('091005768', 'Y', current_date - 1);"
            + "insert into ach_ret_file_info values ('091005768', 'RET091005768_', 'yyyyMMdd', '*.ach')");
    }

    @After
    public void tearDown()
        throws Exception
    {
        server.stop();
        con.close();
    }

    private String lastProcessedOn()
        throws Exception
    {
        // No where clause is needed because setUp inserts a single ODFI row; the date text is
        // compared with LocalDate's ISO form.
        return ReturnProcessorDAO.getInstance().getValue(con, "select return_lproc_on from ach_odfis");
    }

    @Test
    public void downloadsTheFilesOfEachDaySinceTheLastRun()
        throws Exception
    {
        ftps.setServerCertFilePath(cert.getPath());
        ReturnProcessor.downloadReturnFiles(con, ftps, downloads.getPath(), tmp.getRoot().getPath());
        String names[] = downloads.list();
        Arrays.sort(names);
        // The two-day-old file and OTHER.ach stay on the server; sorting puts yesterday's name
        // first.
        assertArrayEquals(new String[] {returnFile(1), returnFile(0)}, names);
        assertEquals(TODAY, lastProcessedOn());
    }

    @Test
    public void autoReturnFlagNSkipsTheDownload()
        throws Exception
    {
        // A lowercase n is enough to skip.
        TestDatabase.execute(con, "update ach_odfis set auto_return_flag = 'n'");
        ReturnProcessor.downloadReturnFiles(con, ftps, downloads.getPath(), tmp.getRoot().getPath());
        assertEquals(0, downloads.list().length);
        // The date stays at yesterday, so a skipped run does not advance it.
        assertEquals(LocalDate.now().minusDays(1).toString(), lastProcessedOn());
    }

    @Test
    public void missingRemoteFolderThrowsAndStillUpdatesTheDate()
        throws Exception
    {
        // With no last date only today's wildcard is built, which the message lists with the
        // dashes of TODAY removed to fit yyyyMMdd.
        TestDatabase.execute(con, "update ach_odfis set return_lproc_on = null");
        ftps.setFtpsPath("/Missing");
        Exception exp = assertThrows(Exception.class, () -> ReturnProcessor.downloadReturnFiles(con, ftps, downloads.getPath(), tmp.getRoot().getPath()));
        assertEquals("Unable to get the Return Files for following Return File Expressions:\nRET091005768_" + TODAY.replace("-", "") + "*.ach", exp.getMessage());
        // The date still moves to today although the download failed.
        assertEquals(TODAY, lastProcessedOn());
    }
}
