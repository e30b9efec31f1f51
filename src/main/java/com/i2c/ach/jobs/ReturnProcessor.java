/*
 * Fetches ACH return and notification-of-change (NOC) files from an FTPS server, then matches each
 * downloaded file against the database and reports the outcome. downloadReturnFiles checks the
 * ODFI's auto-return flag and loads its naming entries. For each entry it downloads every stored
 * file pattern into a local folder, then stamps the ODFI's last-processed date. processReturns
 * parses every file in a folder and passes return or NOC files to the DAO, moving each into a
 * sibling processed or failed folder, then builds a text summary. Both public methods first reset
 * shared static Constants fields, and processReturns reads the invalid-configuration lists among
 * them after its file loop to decide between returning and throwing.
 */
package com.i2c.ach.jobs;

import com.i2c.ach.database.ReturnProcessorDAO;
import com.i2c.ach.exceptions.ACHException;
import com.i2c.ach.exceptions.InvalidReturnFileException;
import com.i2c.ach.exceptions.TransactionNotMatchedException;
import com.i2c.ach.framework.ACH;
import com.i2c.ach.framework.Addenda;
import com.i2c.ach.framework.Batch;
import com.i2c.ach.framework.Entry;
import com.i2c.ach.framework.FTPSConfigObj;
import com.i2c.ach.framework.ReturnFileInfoObj;
import com.i2c.ach.output.ReturnFileParser;
import com.i2c.ach.util.ACHUtil;
import com.i2c.ach.util.CommonUtilities;
import com.i2c.ach.util.Constants;
import com.i2c.ach.util.DateUtil;
import com.i2c.ach.util.LogLevel;
import com.i2c.ftps.ssl.FTPSClient;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Holds only static methods and no fields of its own; the state shared between calls lives in
 * static Constants fields. processReturns is synchronized on the class, but downloadReturnFiles is
 * not.
 */
public class ReturnProcessor
{

    /**
     * Runs a query with one bound parameter and returns the first column of the first row, or ""
     * when there is no row or the value is SQL NULL. Callers can therefore trim the result without
     * a null check, and an unknown code prints as the code followed by empty parentheses. The
     * connection belongs to the caller and is left open.
     */
    private static String getCodeDescription(Connection con, String query, String code)
        throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = con.prepareStatement(query);
            ps.setString(1, code);
            rs = ps.executeQuery();
            String value = null;
            if(rs.next())
                value = rs.getString(1);
            return value != null ? value : "";
        }
        finally
        {
            // Result set and statement are closed in finally, so they are released even when
            // executeQuery throws.
            if(rs != null)
                rs.close();
            if(ps != null)
                ps.close();
        }
    }

    /**
     * Downloads every file that matches the ODFI's stored patterns into downloadPath. A failed
     * pattern does not stop the others: all failed patterns are gathered and reported in one
     * exception at the end, after the last-processed date has already been updated. The connection
     * stays open for the caller to close.
     */
    public static void downloadReturnFiles(Connection con, FTPSConfigObj ftpsConfigObj, String downloadPath, String logPath)
        throws Exception
    {
        // These are static fields shared with processReturns. They must be set before the FTPS
        // client is created below, which builds its path from LOG_FILE_PATH.
        Constants.LOG_FILE_PATH = logPath;
        // The transfer log folder is a transferapi subfolder of logPath, e.g. logPath "c:\mcp"
        // gives "c:\mcp\transferapi" on Windows.
        Constants.TRANSFERAPI_LOG_PATH = (new StringBuffer()).append(logPath).append(File.separator).append("transferapi").toString();
        // The invalid-configuration lists are cleared so that entries from an earlier run cannot
        // carry into this one.
        Constants.INVALID_CONFIG_IDS = "";
        Constants.INVALID_INT_CONFIFS = "";
        Constants.INVALID_INT_BATCHES = "";
        Constants.INVALID_INT_CONFIFS = "";
        // Declared outside the try so that finally can quit a client that connected before a later
        // step threw.
        FTPSClient ftpsClient = null;
        try
        {
            CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), (new StringBuffer()).append("Inside Download Return Files :: ODFI -- > ").append(ftpsConfigObj.getOdfiRoutingNo()).toString());
            CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "Checking for the Auto Return Flag of ODFI.....");
            ReturnProcessorDAO dao = ReturnProcessorDAO.getInstance();
            // The flag is read per ODFI routing number, and the number is joined straight into the
            // SQL text.
            String autoReturnFlag = dao.getValue(con, (new StringBuffer()).append("select auto_return_flag from ach_odfis where odfi_routing_no='").append(ftpsConfigObj.getOdfiRoutingNo()).append("'").toString());
            CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), (new StringBuffer()).append("Got Auto Return Flag -- > ").append(autoReturnFlag).toString());
            // Only an explicit N, in either case, stops the run; a null flag or any other value
            // lets it go on. Returning here happens before the client exists, so finally has
            // nothing to quit and the last-processed date stays unchanged.
            if(autoReturnFlag != null && autoReturnFlag.equalsIgnoreCase("N"))
                return;
            CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "Getting the Return File Naming Conventions from DB......");
            // Each ReturnFileInfoObj in this list is one naming convention and drives one pass of
            // the loop below.
            ArrayList retFileList = dao.getReturnFileNamingInfo(con, ftpsConfigObj.getOdfiRoutingNo());
            CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "Creating the FTPS client");
            // The FTPS client writes its own log under the FTPSHandler subfolder of LOG_FILE_PATH,
            // which was set at the top of this method.
            ftpsClient = new FTPSClient((new StringBuffer()).append(Constants.LOG_FILE_PATH).append(File.separator).append("FTPSHandler").toString());
            CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "Connecting with the FTPS Server....");
            ftpsClient.connect(ftpsConfigObj.getFtpsHost(), ftpsConfigObj.getFtpsPort(), ftpsConfigObj.getUserId(), ftpsConfigObj.getPassword(), ftpsConfigObj.getServerCertFilePath());
            CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "Connection established successfully...");
            // Collects the patterns whose download threw, so that they can be reported together
            // after every pattern has been tried.
            ArrayList failedRegExp = new ArrayList();
            for(int i = 0; i < retFileList.size(); i++)
            {
                CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "------------------------->Start<--------------------");
                ReturnFileInfoObj retFileInfo = (ReturnFileInfoObj)retFileList.get(i);
                CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "---->Making the return file using information<-----------");
                CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "Getting the regular expressions of all return files processed since last day....");
                // The DAO returns the patterns for this naming entry; an empty list makes the
                // inner loop do nothing for this entry.
                ArrayList regExpList = dao.getReturnFileRegExpressions(con, ftpsConfigObj.getOdfiRoutingNo(), retFileInfo);
                CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), (new StringBuffer()).append("Got reg Exp list:: Size -- > ").append(regExpList.size()).toString());
                CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "Going to get the return files from FTPS with All Regular Expressions...");
                for(int counter = 0; counter < regExpList.size(); counter++)
                {
                    String returnRegExp = (String)regExpList.get(counter);
                    CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), (new StringBuffer()).append("Downloading return files with reg exp -- > ").append(returnRegExp).toString());
                    try
                    {
                        // Copies every remote file in the configured FTPS path that matches this
                        // pattern into downloadPath.
                        ftpsClient.getFilesUsingWildCard(returnRegExp, ftpsConfigObj.getFtpsPath(), downloadPath);
                    }
                    catch(Exception exp)
                    {
                        // The failure is logged and recorded but not rethrown, so the next pattern
                        // still runs on the same connection.
                        CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_WARNING), (new StringBuffer()).append("Exception while downloading Return Reg Exp(").append(returnRegExp).append(") -- > ").append(exp.getMessage()).toString());
                        failedRegExp.add(returnRegExp);
                    }
                }

                CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "Files download complete....");
                CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "------------------------->End<--------------------");
            }

            CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "Going to update the current date in last return processed on..");
            // Runs once, after all naming entries, and before the failure check. The date
            // therefore moves to today (format yyyy-MM-dd) even when some patterns failed.
            dao.executeQuery(con, (new StringBuffer()).append("update ach_odfis set return_lproc_on = '").append(DateUtil.getCurrentDate("yyyy-MM-dd")).append("' where odfi_routing_no='").append(ftpsConfigObj.getOdfiRoutingNo()).append("'").toString());
            CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "Last Processed On Date updated Successfully....");
            // With failures, an exception lists the failed patterns joined by
            // CommonUtilities.getCommaSeperatedList; the outer catch logs it and passes it on to
            // the caller.
            if(failedRegExp.size() > 0)
            {
                String errorMsg = "Unable to get the Return Files for following Return File Expressions:\n";
                errorMsg = (new StringBuffer()).append(errorMsg).append(CommonUtilities.getCommaSeperatedList(failedRegExp)).toString();
                throw new Exception(errorMsg);
            }
        }
        catch(Exception exp)
        {
            // Every exception is logged at warning level and rethrown unchanged, so callers see
            // both download errors and the collected pattern failures.
            CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_WARNING), (new StringBuffer()).append("Exception -- > ").append(exp.getMessage()).toString());
            throw exp;
        }
        finally
        {
            // Quits only a client that was created; runs on success, on the early return that
            // follows a created client, and on any exception.
            if(ftpsClient != null)
            {
                CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "Quitting FTPS Client ....");
                ftpsClient.quit();
                CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "Client Quitted successfully....");
            }
        }
    }

    /**
     * Manual entry point. The database and FTPS server are read from the ach.* system properties,
     * which default to the fixed settings. Any exception is only logged.
     */
    public static void main(String args[])
    {
        try
        {
            Class.forName(System.getProperty("ach.db.driver", "com.informix.jdbc.IfxDriver"));
            // The connection settings come from the ach.db.* system properties and fall back to
            // the built-in defaults when a property is unset.
            Connection testcon = DriverManager.getConnection(System.getProperty("ach.db.url", "jdbc:informix-sqli://192.168.0.226:8002:informixserver=ids_net_mcp;database=cards;"), System.getProperty("ach.db.user", "DB_USER_PLACEHOLDER"), System.getProperty("ach.db.password", "DB_PASSWORD_PLACEHOLDER"));
            FTPSConfigObj ftps = new FTPSConfigObj();
            ftps.setFtpsHost(System.getProperty("ach.ftps.host", "203.0.113.10"));
            ftps.setFtpsPath("/home/ftp_user/ACH/Returns");
            ftps.setFtpsPort(990);
            ftps.setUserId("ftp_user");
            ftps.setPassword(System.getProperty("ach.ftps.password", "FTP_PASSWORD_PLACEHOLDER"));
            ftps.setServerCertFilePath(null);
            ftps.setOdfiRoutingNo("091005768");
            // Files land in an incoming folder and logs in its parent, the layout processReturns
            // expects when it derives processed and failed folders from the parent of the folder
            // it reads.
            downloadReturnFiles(testcon, ftps, "c:\\mcp\\incoming", "c:\\mcp");
            testcon.close();
        }
        catch(Exception ex)
        {
            CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), (new StringBuffer()).append("Exception : ").append(ex.getMessage()).toString());
        }
    }

    /**
     * Processes every file in filePath and returns a Vector of three items: the summary text, an
     * Integer count of files found, and an Integer count of files handled without exception. For
     * example, 3 files with one unmatched give [summary, 3, 2]. It throws instead of returning
     * when any invalid-configuration list is non-empty after the loop. Files are already moved by
     * then.
     */
    public static synchronized Vector processReturns(Connection con, String filePath, String logPath, String userId)
        throws Exception
    {
        Vector returnInfo = new Vector();
        // Slot 0 holds the number of files found and slot 1 the number of successes; both are
        // boxed into the result at the end.
        int retInfo[] = new int[2];
        ArrayList successFileList = new ArrayList();
        Constants.LOG_FILE_PATH = logPath;
        Constants.TRANSFERAPI_LOG_PATH = (new StringBuffer()).append(logPath).append(File.separator).append("transferapi").toString();
        Constants.INVALID_CONFIG_IDS = "";
        Constants.INVALID_INT_CONFIFS = "";
        Constants.INVALID_INT_BATCHES = "";
        Constants.INVALID_INT_CONFIFS = "";
        CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "***********************************Start-->ReturnProcessor:process**********************");
        CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), (new StringBuffer()).append("ReturnProcessor------->Beginning Execution----->File Path : ").append(filePath).toString());
        try
        {
            // The paths listed in this folder are the files processed in this run.
            ArrayList retFilePaths = ACHUtil.getAllFilesInPath(filePath);
            // An empty folder returns ["", 0, 0] at once, without reading the
            // invalid-configuration lists.
            if(retFilePaths.size() < 1)
            {
                CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "ReturnProcessor-------->No File Found in incoming directory......Returning.....");
                retInfo[0] = 0;
                retInfo[1] = 0;
                returnInfo.add("");
                returnInfo.add(new Integer(retInfo[0]));
                returnInfo.add(new Integer(retInfo[1]));
                return returnInfo;
            }
            retInfo[0] = retFilePaths.size();
            for(int i = 0; i < retFilePaths.size(); i++)
            {
                String retFilePath = (String)retFilePaths.get(i);
                try
                {
                    // Parses one file into an ACH object; the user id is set on its header before
                    // the DAO receives it.
                    ACH achObj = ReturnFileParser.getInstance().parseReturns(retFilePath);
                    achObj.getFileHeader().setUserId(userId);

                    // The first batch alone decides whether the whole file is handled as a return
                    // file or as a NOC file.
                    if(!((Batch)achObj.getBatchList().get(0)).getIsNoc())
                    {
                        // The DAO matches the file's entries to transactions; a null prefix means
                        // nothing matched.
                        String fileNamePrefix = ReturnProcessorDAO.getInstance().processThisReturnFile(con, achObj);
                        CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), (new StringBuffer()).append("ReturnProcessor:process--------->File Name Prefix Got -->").append(fileNamePrefix).toString());
                        if(fileNamePrefix == null)
                        {
                            CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "ReturnProcessor:process------------->No Transaction Matched... Moving file to failed folder....");
                            throw new InvalidReturnFileException("Invalid Return File--->No Transaction matched");
                        }
                        // Return details are logged only for a file that matched, and before the
                        // file is moved.
                        ReturnProcessorDAO.getInstance().logReturnInformation(con, achObj);
                        // A fail count other than "0" is kept in the file name. For example, "2"
                        // makes appendStringToFileName add "2failed", and the renamed file goes to
                        // processed. The file still counts as a success.
                        if(achObj.getFileHeader().getTotalFailRecords() != null && !achObj.getFileHeader().getTotalFailRecords().trim().equals("0"))
                        {
                            int frecords = Integer.parseInt(achObj.getFileHeader().getTotalFailRecords().trim());
                            CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), (new StringBuffer()).append("ReturnProcessor:process------------>File has failed records: ").append(frecords).toString());
                            // Both processed and failed are siblings of the incoming folder: the
                            // folder name is appended straight to the path returned for the
                            // parent.
                            String dirPath = ACHUtil.getOneLevelBackDirectoryPath(filePath);
                            String newFileName = ACHUtil.appendStringToFileName(retFilePath, (new StringBuffer()).append(achObj.getFileHeader().getTotalFailRecords()).append("failed").toString());
                            CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), (new StringBuffer()).append("ReturnProcessor:process-------->New File Name after adding String : ").append(newFileName).toString());
                            // A failed move is only logged; the file stays where it is and still
                            // counts as a success.
                            boolean result = ACHUtil.moveFileToThisFolder(retFilePath, (new StringBuffer()).append(dirPath).append("processed").toString(), newFileName);
                            if(result)
                                CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "ReturnProcessor:process-------->File moved successfully");
                            else
                                CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "ReturnProcessor:process---------->Unable to move the file");
                        } else
                        {
                            String processDirPath = ACHUtil.getOneLevelBackDirectoryPath(filePath);
                            CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "ReturnProcesso:process------>File processed successfully...Moving the file to processed folder....");
                            // Moves without renaming, passing false where the moves to the failed
                            // folder pass true.
                            boolean result = ACHUtil.moveFileToThisFolder(retFilePath, (new StringBuffer()).append(processDirPath).append("processed").toString(), false);
                            if(result)
                                CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "ReturnProcessor:process---------->File moved to processed folder successfully");
                            else
                                CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_WARNING), "ReturnProcessor:process--------->Unable to move the file to processed folder");
                        }
                    } else
                    {
                        // NOC files skip the failed-records handling that return files get.
                        String fileNamePrefix = ReturnProcessorDAO.getInstance().processThisNOCFile(con, achObj);
                        CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), (new StringBuffer()).append("ReturnProcessor:process--->File Name Prefix Got -- > ").append(fileNamePrefix).toString());
                        CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "ReturnProcessor:process---------->NOC File Processed Successfully...Moving to Processed folder...");
                        String processDirPath = ACHUtil.getOneLevelBackDirectoryPath(filePath);
                        // A null prefix means no entry was updated: the file goes to the failed
                        // folder, as a return file with no match does.
                        if(fileNamePrefix != null)
                        {
                            boolean result = ACHUtil.moveFileToThisFolder(retFilePath, (new StringBuffer()).append(processDirPath).append("processed").toString(), false);
                            if(result)
                                CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "ReturnProcessor:process------>File moved successfully to processed folder...");
                            else
                                CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "ReturnProcessor:process----->Unable to move the file to processed folder...");
                        } else
                            throw new InvalidReturnFileException("Invalid NOC File--->No Transaction matched");
                    }
                    // Reached only when no exception was thrown for this file, whether or not its
                    // move succeeded, so this list drives both the summary and the success count.
                    successFileList.add(achObj);
                }
                catch(InvalidReturnFileException exp)
                {
                    // The file is moved to the failed folder and left out of the success list.
                    CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_SEVERE), (new StringBuffer()).append("ReturnProcessor:process------>Exception : ").append(exp.getMessage()).toString());
                    String failedPath = ACHUtil.getOneLevelBackDirectoryPath(filePath);
                    boolean result = ACHUtil.moveFileToThisFolder(retFilePath, (new StringBuffer()).append(failedPath).append("failed").toString(), true);
                    if(result)
                        CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "ReturnProcessor:process-------->File moved to failed folder");
                    else
                        CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "ReturnProcessor:process------>Unable to move the file");
                }
                catch(SQLException sqlex)
                {
                    // Only logged: this method does not move the file, so it stays in filePath and
                    // is read again on the next run.
                    CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_SEVERE), (new StringBuffer()).append("ReturnProcessor:process----->SQLException : ").append(sqlex.getMessage()).toString());
                }
                catch(TransactionNotMatchedException tnmex)
                {
                    // Handled like an invalid file: moved to the failed folder and not counted.
                    CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_SEVERE), (new StringBuffer()).append("ReturnProcessor:process----->TransactionNotMatchedException : ").append(tnmex.getMessage()).toString());
                    String failedPath = ACHUtil.getOneLevelBackDirectoryPath(filePath);
                    boolean result = ACHUtil.moveFileToThisFolder(retFilePath, (new StringBuffer()).append(failedPath).append("failed").toString(), true);
                    if(result)
                        CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "ReturnProcessor:process------>File moved to failed Folder.....");
                    else
                        CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "ReturnProcessor:process------------>Unable to move the file to failed folder");
                }
                catch(ACHException achex)
                {
                    // Only logged; the file is not moved and not counted.
                    CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_SEVERE), (new StringBuffer()).append("ReturnProcessor:process--------->Exception : ").append(achex.getMessage()).toString());
                }
            }

            CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "***********************************End-->ReturnProcessor:process**********************");
            // A summary is returned only when both invalid-configuration lists are still empty.
            // They were cleared at entry, so only the work done during this run's loop can fill
            // them.
            if(Constants.INVALID_CONFIG_IDS.equals("") && Constants.INVALID_INT_CONFIFS.equals(""))
            {
                StringBuffer msg = new StringBuffer("");
                // With no successful files, the message stays empty while the counts are still
                // returned.
                if(successFileList.size() > 0)
                {
                    msg.append("Following is the detail of Return Files received and processed by the automated ACH System");
                    for(int i = 0; i < successFileList.size(); i++)
                    {
                        ACH achObj = (ACH)successFileList.get(i);
                        msg.append("\n\n----------------------------------------------------\n");
                        msg.append((new StringBuffer()).append("Bank Name :\t\t").append(achObj.getFileHeader().getImmOriginName()).append("\n").toString());
                        msg.append((new StringBuffer()).append("File Name :\t\t").append(achObj.getFileHeader().getFileName()).append("\n").toString());
                        String fileType = "";
                        // The file type again comes from the first batch only, as in the
                        // processing branch above.
                        if(((Batch)achObj.getBatchList().get(0)).getIsNoc())
                            fileType = "NOC File\n";
                        else
                            fileType = "Return File\n";
                        msg.append((new StringBuffer()).append("File Type :\t\t").append(fileType).toString());
                        // Totals come from the file control record and are formatted by
                        // ACHUtil.getAmountFromVal.
                        msg.append((new StringBuffer()).append("Debit Amount :\t$ ").append(ACHUtil.getAmountFromVal(achObj.getFileControl().getTotalDebit())).append("\n").toString());
                        msg.append((new StringBuffer()).append("Credit Amount :\t$ ").append(ACHUtil.getAmountFromVal(achObj.getFileControl().getTotalCredit())).append("\n").toString());
                        msg.append("\t-------------------------\n");
                        msg.append("\tEntries and their Details\n");
                        msg.append("\t-------------------------");
                        for(int j = 0; j < achObj.getBatchList().size(); j++)
                        {
                            Batch batch = (Batch)achObj.getBatchList().get(j);
                            for(int k = 0; k < batch.getEntries().size(); k++)
                            {
                                Entry entry = (Entry)batch.getEntries().get(k);
                                msg.append((new StringBuffer()).append("\n\n\t\tTrans ID :\t\t").append(entry.getTransID()).append("\n").toString());
                                msg.append((new StringBuffer()).append("\t\tAmount :\t\t$ ").append(ACHUtil.getAmountFromVal(entry.getAmount())).append("\n").toString());
                                msg.append((new StringBuffer()).append("\t\tReceiver Name:\t").append(entry.getIndividualName()).append("\n").toString());
                                msg.append((new StringBuffer()).append("\t\tAccount No:\t\t").append(entry.getAccountNumber()).append("\n").toString());
                                // Only the first addenda of each entry is read; its reason code is
                                // used both for the lookup and for the printed code.
                                Addenda addenda = (Addenda)entry.getAddendaList().get(0);
                                String returnDesc = "";
                                // NOC files look up codes in the NOC code table and return files
                                // in the return code table, with one query per entry.
                                if(((Batch)achObj.getBatchList().get(0)).getIsNoc())
                                {
                                    CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "Getting noc code Description...");
                                    returnDesc = getCodeDescription(con, "select ach_noc_desc from ach_noc_codes where ach_noc_code=?", addenda.getRetReasonCode());
                                } else
                                {
                                    CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), "Getting Return code Description...");
                                    returnDesc = getCodeDescription(con, "Select ach_bat_ret_desc from ach_bat_ret_codes where ach_bat_ret_code=?", addenda.getRetReasonCode());
                                }
                                CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_FINEST), (new StringBuffer()).append("Found Return Desc -- > ").append(returnDesc).toString());
                                // getCodeDescription never returns null, so trim cannot throw
                                // here.
                                msg.append((new StringBuffer()).append("\t\tReturn Code:\t").append(addenda.getRetReasonCode()).append(" (").append(returnDesc.trim()).append(")").append("\n").toString());
                                // The trace line has no trailing newline; for NOC files the
                                // corrected data follows on its own line.
                                msg.append((new StringBuffer()).append("\t\tOriginal Trace No:").append(entry.getTraceNumber()).toString());
                                if(((Batch)achObj.getBatchList().get(0)).getIsNoc())
                                    msg.append((new StringBuffer()).append("\n\t\tCorrected Data:\t").append(addenda.getCorrectedData()).toString());
                            }

                        }

                        msg.append("\n\n----------------------------------------------------");
                    }

                }
                // Success count: the files added to the success list above.
                retInfo[1] = successFileList.size();
                returnInfo.add(msg.toString());
                returnInfo.add(new Integer(retInfo[0]));
                returnInfo.add(new Integer(retInfo[1]));
                return returnInfo;
            }
            // Lists whichever invalid-configuration lists are non-empty, joined by " and " when
            // both are, e.g. "... External Interface ID(s): X and  External Batch ID(s): Y". The
            // summary built for this run is discarded.
            String errorMsg = "Some or all of the return transactions of external systems could not be processed due to  missing or invalid configuration of External Systems with ";
            if(!Constants.INVALID_INT_CONFIFS.equals(""))
                errorMsg = (new StringBuffer()).append(errorMsg).append(" External Interface ID(s): ").append(Constants.INVALID_INT_CONFIFS).toString();
            if(!Constants.INVALID_CONFIG_IDS.equals(""))
            {
                if(!Constants.INVALID_INT_CONFIFS.equals(""))
                    errorMsg = (new StringBuffer()).append(errorMsg).append(" and ").toString();
                errorMsg = (new StringBuffer()).append(errorMsg).append(" External Batch ID(s): ").append(Constants.INVALID_CONFIG_IDS).toString();
            }
            // The configuration error goes to the outer catch, which logs it and rethrows it.
            throw new Exception(errorMsg);
        }
        catch(Exception exp)
        {
            // Anything the per-file catches did not handle ends the whole run here; the remaining
            // files stay unprocessed and the exception reaches the caller after logging.
            CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_SEVERE), (new StringBuffer()).append("ReturnProcessor:process-------->Exception : ").append(exp.getMessage()).toString());
            throw exp;
        }
    }
}
