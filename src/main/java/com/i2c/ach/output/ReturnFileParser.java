/*
 * Reads one file line by line into an ACH tree: the first character of each record picks a branch,
 * each type 5 record starts a new Batch, and entry and addenda records attach to the latest batch
 * and entry. Block-fill lines and type 8 records are skipped. A read failure is wrapped in a plain
 * ACHException, while layout breaches and a result with no batch or no control raise
 * InvalidReturnFileException.
 */
package com.i2c.ach.output;

import com.i2c.ach.exceptions.ACHException;
import com.i2c.ach.exceptions.InvalidReturnFileException;
import com.i2c.ach.framework.ACH;
import com.i2c.ach.framework.Addenda;
import com.i2c.ach.framework.Batch;
import com.i2c.ach.framework.Entry;
import com.i2c.ach.framework.FileControl;
import com.i2c.ach.framework.FileHeader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads a NACHA return or NOC file of 94-character records. Field positions are 1-based and
 * inclusive, as in the NACHA layouts.
 */
public class ReturnFileParser
{

    /**
     * Stateless, so the one shared instance can parse any number of files.
     */
    private static final ReturnFileParser instance = new ReturnFileParser();

    public static ReturnFileParser getInstance()
    {
        return instance;
    }

    public ACH parseReturns(String path)
        throws ACHException
    {
        ACH ach = new ACH();
        Batch batch = null;
        Entry entry = null;
        try(BufferedReader reader = new BufferedReader(new FileReader(path)))
        {
            String line;
            int lineNo = 0;
            while((line = reader.readLine()) != null)
            {
                lineNo++;
                // Longer lines are accepted, and an empty line fails here too.
                if(line.length() < 94)
                    throw new InvalidReturnFileException((new StringBuffer()).append("Record ").append(lineNo).append(" is shorter than 94 characters").toString());
                char type = line.charAt(0);
                // Only the first record must be type 1; a later type 1 record replaces the stored
                // header.
                if(lineNo == 1 && type != '1')
                    throw new InvalidReturnFileException("The first record is not a file header");
                // A line of nothing but 9s is block fill.
                if(type == '9' && line.trim().matches("9+"))
                    continue;
                if(type == '1')
                {
                    FileHeader header = new FileHeader();
                    header.setImmOriginName(field(line, 64, 86));
                    // Stores only the base name, so names written to the return log carry no
                    // folder.
                    header.setFileName((new File(path)).getName());
                    ach.setFileHeader(header);
                } else
                if(type == '5')
                {
                    batch = new Batch();
                    // Any text other than COR at positions 51-53 marks a return batch.
                    batch.setIsNoc(field(line, 51, 53).equals("COR"));
                    ach.getBatchList().add(batch);
                } else
                if(type == '6')
                {
                    entry = new Entry();
                    entry.setAccountNumber(field(line, 13, 29));
                    // Raw positions 30-39, kept untrimmed with leading zeros, e.g. 0000012345 for
                    // 123.45.
                    entry.setAmount(line.substring(29, 39));
                    entry.setTransID(field(line, 40, 54));
                    entry.setIndividualName(field(line, 55, 76));
                    batch.getEntries().add(entry);
                } else
                if(type == '7')
                {
                    Addenda addenda = new Addenda();
                    addenda.setRetReasonCode(field(line, 4, 6));
                    addenda.setCorrectedData(field(line, 36, 64));
                    // The trace number comes from the addenda record but is stored on the entry it
                    // follows.
                    entry.setTraceNumber(field(line, 7, 21));
                    entry.getAddendaList().add(addenda);
                } else
                if(type == '9')
                {
                    FileControl control = new FileControl();
                    // Positions 32-43 and 44-55, kept as raw digit text.
                    control.setTotalDebit(line.substring(31, 43));
                    control.setTotalCredit(line.substring(43, 55));
                    ach.setFileControl(control);
                } else
                if(type != '8')
                    throw new InvalidReturnFileException((new StringBuffer()).append("Record ").append(lineNo).append(" has the unknown type ").append(type).toString());
            }
        }
        catch(IOException exp)
        {
            throw new ACHException((new StringBuffer()).append("Unable to read ").append(path).append(" -- > ").append(exp.getMessage()).toString());
        }
        // Checked after the whole file, so a header-only file or one lacking its type 9 record
        // fails even when every line was valid.
        if(ach.getBatchList().size() < 1 || ach.getFileControl() == null)
            throw new InvalidReturnFileException("The file has no batch or no file control");
        return ach;
    }

    private static String field(String line, int from, int to)
    {
        // Turns 1-based inclusive positions into substring bounds: field(line, 4, 6) reads
        // characters 4 to 6, indexes 3 to 5.
        return line.substring(from - 1, to).trim();
    }
}
