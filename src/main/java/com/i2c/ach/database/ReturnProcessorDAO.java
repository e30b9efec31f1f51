/*
 * Database side of return processing. getReturnFileNamingInfo and getReturnFileRegExpressions turn
 * an ODFI's naming rows and last processed date into one file-name wildcard per day.
 * processThisReturnFile, processThisNOCFile and logReturnInformation apply a parsed ACH tree to
 * ach_trans and ach_return_log, each walking the entries of all batches in file order through
 * getEntries and reading only the first addenda of each entry. The two process methods return the
 * file name up to its first dot when a row changed, and null otherwise. No method here commits,
 * rolls back or closes the connection.
 */
package com.i2c.ach.database;

import com.i2c.ach.exceptions.TransactionNotMatchedException;
import com.i2c.ach.framework.ACH;
import com.i2c.ach.framework.Addenda;
import com.i2c.ach.framework.Batch;
import com.i2c.ach.framework.Entry;
import com.i2c.ach.framework.ReturnFileInfoObj;
import com.i2c.ach.util.Constants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ReturnProcessorDAO
{

    /**
     * The class has no instance fields, so every caller shares this one stateless object.
     */
    private static final ReturnProcessorDAO instance = new ReturnProcessorDAO();

    public static ReturnProcessorDAO getInstance()
    {
        return instance;
    }

    public String getValue(Connection con, String sql)
        throws SQLException
    {
        try(Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql))
        {
            // Only the first column of the first row is read; further rows are ignored, and no row
            // gives null.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    public void executeQuery(Connection con, String sql)
        throws SQLException
    {
        try(Statement st = con.createStatement())
        {
            // Runs the text through executeUpdate and drops the row count, so it suits insert,
            // update or DDL; under JDBC a statement that returns rows makes executeUpdate throw.
            st.executeUpdate(sql);
        }
    }

    public ArrayList getReturnFileNamingInfo(Connection con, String odfiRoutingNo)
        throws SQLException
    {
        ArrayList list = new ArrayList();
        // Gives one ReturnFileInfoObj per naming row of the routing number, and an empty list when
        // there is none.
        try(PreparedStatement ps = con.prepareStatement("select file_prefix, date_format, file_suffix from ach_ret_file_info where odfi_routing_no=?"))
        {
            ps.setString(1, odfiRoutingNo);
            try(ResultSet rs = ps.executeQuery())
            {
                while(rs.next())
                {
                    ReturnFileInfoObj info = new ReturnFileInfoObj();
                    info.setFilePrefix(rs.getString(1));
                    info.setDateFormat(rs.getString(2));
                    info.setFileSuffix(rs.getString(3));
                    list.add(info);
                }
            }
        }
        return list;
    }

    /**
     * One file-name wildcard a day, from the ODFI's last processed date (today when there is none)
     * up to today.
     */
    public ArrayList getReturnFileRegExpressions(Connection con, String odfiRoutingNo, ReturnFileInfoObj info)
        throws SQLException
    {
        // Stays null when the ODFI has no row or the column is null, so the walk then starts at
        // the current moment.
        Date lastProcessedOn = null;
        try(PreparedStatement ps = con.prepareStatement("select return_lproc_on from ach_odfis where odfi_routing_no=?"))
        {
            ps.setString(1, odfiRoutingNo);
            try(ResultSet rs = ps.executeQuery())
            {
                if(rs.next())
                    lastProcessedOn = rs.getDate(1);
            }
        }
        ArrayList list = new ArrayList();
        SimpleDateFormat dateFormat = new SimpleDateFormat(info.getDateFormat());
        Date now = new Date();
        Calendar day = Calendar.getInstance();
        if(lastProcessedOn != null)
            day.setTime(lastProcessedOn);
        // The do-while always yields at least one wildcard, even when the start day is after
        // today. Example: a last processed day of yesterday adds yesterday's wildcard; one day
        // later is today's midnight, which is not after now, so today's is added; the next
        // midnight is after now and the loop stops with two.
        do
        {
            list.add((new StringBuffer()).append(info.getFilePrefix()).append(dateFormat.format(day.getTime())).append(info.getFileSuffix()).toString());
            day.add(Calendar.DATE, 1);
        } while(!day.getTime().after(now));
        return list;
    }

    /**
     * Sets the return code of each matched transaction. Entries with no transaction are counted in
     * the header's totalFailRecords; those of external systems without configuration are left
     * unchanged and their IDs collected in Constants. Returns null when nothing was updated.
     */
    public String processThisReturnFile(Connection con, ACH ach)
        throws SQLException
    {
        int failed = 0;
        int updated = 0;
        ArrayList entries = getEntries(ach);
        for(int i = 0; i < entries.size(); i++)
        {
            Entry entry = (Entry)entries.get(i);
            String extIntId = null;
            String extBatchId = null;
            try(PreparedStatement ps = con.prepareStatement("select ext_int_id, ext_batch_id from ach_trans where trans_id=?"))
            {
                ps.setString(1, entry.getTransID());
                try(ResultSet rs = ps.executeQuery())
                {
                    // An entry whose transaction ID has no ach_trans row is only counted as
                    // failed; try-with-resources still closes the statement on continue.
                    if(!rs.next())
                    {
                        failed++;
                        continue;
                    }
                    extIntId = rs.getString(1);
                    extBatchId = rs.getString(2);
                }
            }
            boolean invalid = false;
            // Both checks run before skipping, so one entry can record an unknown interface ID and
            // an unknown batch ID at once.
            if(extIntId != null && !exists(con, "select 1 from ach_ext_interfaces where ext_int_id=?", extIntId))
            {
                // These static lists are only appended to here, so IDs gather across every file
                // handled in the same JVM; appendId needs them non-null.
                Constants.INVALID_INT_CONFIFS = appendId(Constants.INVALID_INT_CONFIFS, extIntId);
                invalid = true;
            }
            if(extBatchId != null && !exists(con, "select 1 from ach_ext_batches where ext_batch_id=?", extBatchId))
            {
                Constants.INVALID_CONFIG_IDS = appendId(Constants.INVALID_CONFIG_IDS, extBatchId);
                invalid = true;
            }
            if(invalid)
                continue;
            try(PreparedStatement ps = con.prepareStatement("update ach_trans set ret_code=? where trans_id=?"))
            {
                // get(0) throws IndexOutOfBoundsException for an entry without addenda, so every
                // entry must carry one; later addenda are ignored.
                ps.setString(1, ((Addenda)entry.getAddendaList().get(0)).getRetReasonCode());
                ps.setString(2, entry.getTransID());
                ps.executeUpdate();
            }
            updated++;
        }
        // Overwritten on each call, so a file whose entries all matched gets "0"; entries skipped
        // for missing configuration are not counted.
        ach.getFileHeader().setTotalFailRecords(String.valueOf(failed));
        return updated == 0 ? null : getFileNamePrefix(ach);
    }

    public void logReturnInformation(Connection con, ACH ach)
        throws SQLException
    {
        ArrayList entries = getEntries(ach);
        // One insert per entry with no lookup, so entries that matched no transaction are logged
        // too; logged_on is the database's current date.
        try(PreparedStatement ps = con.prepareStatement("insert into ach_return_log (trans_id, ret_code, file_name, user_id, logged_on) values (?, ?, ?, ?, current_date)"))
        {
            for(int i = 0; i < entries.size(); i++)
            {
                Entry entry = (Entry)entries.get(i);
                ps.setString(1, entry.getTransID());
                ps.setString(2, ((Addenda)entry.getAddendaList().get(0)).getRetReasonCode());
                ps.setString(3, ach.getFileHeader().getFileName());
                ps.setString(4, ach.getFileHeader().getUserId());
                ps.executeUpdate();
            }
        }
    }

    public String processThisNOCFile(Connection con, ACH ach)
        throws SQLException, TransactionNotMatchedException
    {
        int updated = 0;
        ArrayList entries = getEntries(ach);
        for(int i = 0; i < entries.size(); i++)
        {
            Entry entry = (Entry)entries.get(i);
            Addenda addenda = (Addenda)entry.getAddendaList().get(0);
            try(PreparedStatement ps = con.prepareStatement("update ach_trans set noc_code=?, corrected_data=? where trans_id=?"))
            {
                ps.setString(1, addenda.getRetReasonCode());
                ps.setString(2, addenda.getCorrectedData());
                ps.setString(3, entry.getTransID());
                // The first entry that updates no row stops the loop with an exception; updates
                // already run for earlier entries are not undone here.
                if(ps.executeUpdate() == 0)
                    throw new TransactionNotMatchedException((new StringBuffer()).append("No transaction matched for Trans ID -- > ").append(entry.getTransID()).toString());
            }
            updated++;
        }
        // Each pass either throws or counts, so null comes back only for a file with no entries.
        return updated == 0 ? null : getFileNamePrefix(ach);
    }

    private static ArrayList getEntries(ACH ach)
    {
        ArrayList entries = new ArrayList();
        for(int i = 0; i < ach.getBatchList().size(); i++)
            entries.addAll(((Batch)ach.getBatchList().get(i)).getEntries());
        return entries;
    }

    private static boolean exists(Connection con, String sql, String value)
        throws SQLException
    {
        try(PreparedStatement ps = con.prepareStatement(sql))
        {
            ps.setString(1, value);
            try(ResultSet rs = ps.executeQuery())
            {
                return rs.next();
            }
        }
    }

    private static String appendId(String ids, String id)
    {
        // An empty list takes the bare ID: "" plus INT9 gives INT9, and then adding BAT9 gives
        // "INT9, BAT9".
        return ids.equals("") ? id : (new StringBuffer()).append(ids).append(", ").append(id).toString();
    }

    private static String getFileNamePrefix(ACH ach)
    {
        String fileName = ach.getFileHeader().getFileName();
        int dot = fileName.indexOf('.');
        // Cuts at the first dot, so RET1.ach gives RET1 and a.b.ach gives a; a name without a dot
        // is returned whole.
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }
}
