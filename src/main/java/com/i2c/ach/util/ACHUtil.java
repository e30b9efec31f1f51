/*
 * File and amount helpers for the return jobs: listing a folder, building its parent path, moving
 * files with an optional replace, inserting text into a file name and turning cent text into an
 * amount.
 */
package com.i2c.ach.util;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;

public class ACHUtil
{

    public static ArrayList getAllFilesInPath(String dir)
    {
        ArrayList paths = new ArrayList();
        // listFiles gives null for a missing or unreadable folder, which yields an empty list.
        File files[] = (new File(dir)).listFiles();
        if(files != null)
        {
            for(int i = 0; i < files.length; i++)
            {
                if(files[i].isFile())
                    paths.add(files[i].getAbsolutePath());
            }
        }
        // Sorted by full path text, so files are handled in name order.
        Collections.sort(paths);
        return paths;
    }

    public static String getOneLevelBackDirectoryPath(String path)
    {
        // Example: /x/ach/incoming gives /x/ach/ with a trailing separator.
        return (new StringBuffer()).append((new File(path)).getAbsoluteFile().getParent()).append(File.separator).toString();
    }

    public static boolean moveFileToThisFolder(String file, String folder, boolean overwrite)
    {
        return moveFile(file, folder, (new File(file)).getName(), overwrite);
    }

    public static boolean moveFileToThisFolder(String file, String folder, String newFileName)
    {
        return moveFile(file, folder, newFileName, false);
    }

    private static boolean moveFile(String file, String folder, String fileName, boolean overwrite)
    {
        try
        {
            File dir = new File(folder);
            dir.mkdirs();
            // Without overwrite, Files.move throws FileAlreadyExistsException when the target
            // exists, and the catch turns that into false.
            CopyOption options[] = overwrite ? new CopyOption[] {StandardCopyOption.REPLACE_EXISTING} : new CopyOption[0];
            Files.move((new File(file)).toPath(), (new File(dir, fileName)).toPath(), options);
            return true;
        }
        catch(Exception exp)
        {
            CommonUtilities.getLogger().log(LogLevel.getLevel(Constants.LOG_WARNING), (new StringBuffer()).append("Unable to move ").append(file).append(" -- > ").append(exp).toString());
            return false;
        }
    }

    public static String appendStringToFileName(String filePath, String text)
    {
        String name = (new File(filePath)).getName();
        int dot = name.lastIndexOf('.');
        if(dot < 0)
            return (new StringBuffer()).append(name).append(text).toString();
        // Inserts before the last dot and returns the name alone, without its folder: RET1.ach
        // with 1failed gives RET11failed.ach.
        return (new StringBuffer()).append(name.substring(0, dot)).append(text).append(name.substring(dot)).toString();
    }

    public static String getAmountFromVal(String cents)
    {
        // movePointLeft(2) turns cents into units, e.g. 0000012345 gives 123.45; non-numeric text
        // throws NumberFormatException.
        return (new BigDecimal(cents.trim())).movePointLeft(2).setScale(2).toPlainString();
    }
}
