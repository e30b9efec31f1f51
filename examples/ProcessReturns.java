import com.i2c.ach.jobs.ReturnProcessor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Vector;

/**
 * Does the scheduler's part: processes the files of an incoming folder and prints the summary.
 * Arguments: JDBC URL, DB user, DB password, incoming folder, log folder, user ID.
 */
public class ProcessReturns
{

    public static void main(String args[])
        throws Exception
    {
        try(Connection con = DriverManager.getConnection(args[0], args[1], args[2]))
        {
            Vector result = ReturnProcessor.processReturns(con, args[3], args[4], args[5]);
            System.out.println(result.get(0));
            System.out.println((new StringBuffer()).append("Files found: ").append(result.get(1)).append(", processed: ").append(result.get(2)).toString());
        }
    }
}
