/*
 * Drives ReturnProcessor.processReturns over an incoming folder of NACHA files built with
 * TestDatabase.record, against transactions T1 and T2 and descriptions for codes R01 and C01. The
 * checks cover the summary text, the found and processed counts, the processed and failed folders
 * beside incoming, the ach_trans updates and the ach_return_log rows. Further tests feed malformed
 * files straight to ReturnFileParser and check ACHUtil's move and rename rules.
 */
package com.i2c.ach.jobs;

import static com.i2c.ach.jobs.TestDatabase.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.i2c.ach.database.ReturnProcessorDAO;
import com.i2c.ach.exceptions.ACHException;
import com.i2c.ach.exceptions.InvalidReturnFileException;
import com.i2c.ach.output.ReturnFileParser;
import com.i2c.ach.util.ACHUtil;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReturnProcessorTest
{

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Connection con;
    private File incoming;

    @Before
    public void setUp()
        throws Exception
    {
        con = TestDatabase.connect();
        TestDatabase.execute(con, "insert into ach_trans (trans_id) values ('T1'), ('T2');"
            + "insert into ach_bat_ret_codes values ('R01', 'Insufficient Funds');"
            + "insert into ach_noc_codes values ('C01', 'Incorrect DFI Account Number')");
        // Nested under ach so the processed and failed folders can be looked up under the parent
        // of incoming.
        incoming = tmp.newFolder("ach", "incoming");
    }

    @After
    public void tearDown()
        throws Exception
    {
        con.close();
    }

    /**
     * COR at position 51 makes a NOC batch; the addenda carries C01 at positions 4-6, the trace at
     * 7-21 and corrected data from 36.
     */
    private static String nocFile(String transId)
    {
        return record('1', 64, "SECOND BANK") + record('5', 51, "COR")
            + record('6', 13, "555", 30, "0000000000", 40, transId, 55, "JANE ROE")
            + record('7', 2, "98C01091000010000003", 36, "987654321")
            + record('8') + record('9', 32, "000000000000", 44, "000000000000");
    }

    private String value(String sql)
        throws Exception
    {
        return ReturnProcessorDAO.getInstance().getValue(con, sql);
    }

    @Test
    public void processesReturnAndNocFilesAndSetsAsideABadOne()
        throws Exception
    {
        // T1 exists and gets R01, T9 has no ach_trans row and counts as one failed entry, and the
        // closing all-9 record tests block-fill skipping.
        TestDatabase.write(incoming, "RET1.ach", record('1', 64, "FIRST BANK") + record('5', 51, "PPD")
            + record('6', 13, "12345", 30, "0000012345", 40, "T1", 55, "JOHN DOE")
            + record('7', 2, "99R01091000010000001")
            + record('6', 13, "999", 30, "0000000500", 40, "T9", 55, "NOBODY")
            + record('7', 2, "99R01091000010000002")
            + record('8') + record('9', 32, "000000012845", 44, "000000000000") + "9".repeat(94) + "\n");
        TestDatabase.write(incoming, "NOC1.ach", nocFile("T2"));
        // Its only line is shorter than 94 characters, so the parser rejects the file.
        TestDatabase.write(incoming, "bad.txt", "not a NACHA file\n");

        Vector result = ReturnProcessor.processReturns(con, incoming.getPath(), tmp.getRoot().getPath(), "ops1");

        String summary = (String)result.get(0);
        // The debit 000000012845 at position 32 shows as $ 128.45, and the entry amount 0000012345
        // as $ 123.45.
        String expected[] = {"Bank Name :\t\tFIRST BANK", "Bank Name :\t\tSECOND BANK", "File Type :\t\tReturn File",
            "File Type :\t\tNOC File", "Debit Amount :\t$ 128.45", "Credit Amount :\t$ 0.00", "Trans ID :\t\tT1",
            "Amount :\t\t$ 123.45", "Trans ID :\t\tT9", "Return Code:\tR01 (Insufficient Funds)",
            "Original Trace No:091000010000001", "Return Code:\tC01 (Incorrect DFI Account Number)",
            "Corrected Data:\t987654321"};
        for(int i = 0; i < expected.length; i++)
            assertTrue(expected[i], summary.contains(expected[i]));
        // Three files were found, but bad.txt was not processed.
        assertEquals(3, result.get(1));
        assertEquals(2, result.get(2));
        File ach = incoming.getParentFile();
        // RET1.ach is moved with 1failed inserted before its extension, matching its one unmatched
        // entry T9.
        assertTrue(new File(ach, "processed/RET11failed.ach").isFile());
        assertTrue(new File(ach, "processed/NOC1.ach").isFile());
        assertTrue(new File(ach, "failed/bad.txt").isFile());
        // Every file left incoming, processed or not.
        assertEquals(0, incoming.list().length);
        assertEquals("R01", value("select ret_code from ach_trans where trans_id='T1'"));
        assertEquals("C01 987654321", value("select noc_code || ' ' || corrected_data from ach_trans where trans_id='T2'"));
        // Both entries are logged, T9 included, and the trailing t is the boolean text of
        // logged_on = current_date.
        assertEquals("T1 R01 RET1.ach ops1 t, T9 R01 RET1.ach ops1 t", value("select string_agg(concat_ws(' ', trans_id, ret_code, file_name, user_id, logged_on = current_date), ', ' order by trans_id) from ach_return_log"));
    }

    @Test
    public void emptyFolderGivesNoSummary()
        throws Exception
    {
        Vector result = ReturnProcessor.processReturns(con, incoming.getPath(), tmp.getRoot().getPath(), "ops1");
        // No files give an empty summary and zero counts.
        assertEquals("", result.get(0));
        assertEquals(0, result.get(1));
        assertEquals(0, result.get(2));
    }

    @Test
    public void nocForUnknownTransactionGoesToFailed()
        throws Exception
    {
        // T7 matches no transaction, so the NOC update throws and the file ends in failed.
        TestDatabase.write(incoming, "NOC2.ach", nocFile("T7"));
        Vector result = ReturnProcessor.processReturns(con, incoming.getPath(), tmp.getRoot().getPath(), "ops1");
        assertEquals(0, result.get(2));
        assertTrue(new File(incoming.getParentFile(), "failed/NOC2.ach").isFile());
    }

    @Test
    public void externalSystemsWithoutConfigurationStopTheSummary()
        throws Exception
    {
        // T5 names interface INT9 and T6 batch BAT9, neither configured, so neither entry gets a
        // return code.
        TestDatabase.execute(con, "insert into ach_trans (trans_id, ext_int_id, ext_batch_id) values ('T5', 'INT9', null), ('T6', null, 'BAT9')");
        TestDatabase.write(incoming, "RET2.ach", record('1', 64, "FIRST BANK") + record('5', 51, "PPD")
            + record('6', 30, "0000000100", 40, "T5") + record('7', 4, "R01")
            + record('6', 30, "0000000100", 40, "T6") + record('7', 4, "R01")
            + record('8') + record('9', 32, "000000000200", 44, "000000000000"));
        Exception exp = assertThrows(Exception.class, () -> ReturnProcessor.processReturns(con, incoming.getPath(), tmp.getRoot().getPath(), "ops1"));
        // The message joins both collected ID lists.
        assertTrue(exp.getMessage(), exp.getMessage().endsWith("External Interface ID(s): INT9 and  External Batch ID(s): BAT9"));
        assertNull(value("select ret_code from ach_trans where trans_id='T5'"));
        // The file still leaves incoming although processing threw.
        assertFalse(new File(incoming, "RET2.ach").exists());
    }

    @Test
    public void parserRejectsMalformedFiles()
        throws Exception
    {
        String header = record('1', 64, "FIRST BANK");
        String control = record('9', 32, "000000000000", 44, "000000000000");
        // In order: no leading header, unknown type 3, no batch, and a batch without a file
        // control record.
        String bad[] = {record('5', 51, "PPD") + control, header + record('3') + control, header + control,
            header + record('5', 51, "PPD") + record('8')};
        for(int i = 0; i < bad.length; i++)
        {
            String path = TestDatabase.write(incoming, "bad" + i + ".ach", bad[i]).getPath();
            assertThrows(path, InvalidReturnFileException.class, () -> ReturnFileParser.getInstance().parseReturns(path));
        }
        // A missing file raises an IOException, wrapped as a plain ACHException rather than the
        // invalid-file type.
        ACHException exp = assertThrows(ACHException.class, () -> ReturnFileParser.getInstance().parseReturns(new File(incoming, "none.ach").getPath()));
        assertFalse(exp instanceof InvalidReturnFileException);
    }

    @Test
    public void movesReplaceAFileOnlyWhenAsked()
        throws Exception
    {
        File target = TestDatabase.write(tmp.newFolder("done"), "RET1", "old");
        String file = TestDatabase.write(incoming, "RET1", "new").getPath();
        // Both non-overwriting moves fail because the target exists, leaving the file in place for
        // the third.
        assertFalse(ACHUtil.moveFileToThisFolder(file, target.getParent(), "RET1"));
        assertFalse(ACHUtil.moveFileToThisFolder(file, target.getParent(), false));
        assertTrue(ACHUtil.moveFileToThisFolder(file, target.getParent(), true));
        assertEquals("new", Files.readString(target.toPath()));
        // A name without a dot gets the text at its end.
        assertEquals("RET13failed", ACHUtil.appendStringToFileName(file, "3failed"));
    }
}
