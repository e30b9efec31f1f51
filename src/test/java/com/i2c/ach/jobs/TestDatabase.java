package com.i2c.ach.jobs;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * A connection to the local PostgreSQL whose tables are made anew from schema.sql in the schema
 * ach_test, and NACHA records for the tests' files.
 */
class TestDatabase
{

    static Connection connect()
        throws Exception
    {
        Connection con = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
        try(InputStream in = TestDatabase.class.getResourceAsStream("/schema.sql"))
        {
            execute(con, "drop schema if exists ach_test cascade; create schema ach_test; set search_path to ach_test;" + new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        return con;
    }

    static void execute(Connection con, String sql)
        throws Exception
    {
        try(Statement st = con.createStatement())
        {
            st.execute(sql);
        }
    }

    /** A 94-character record of the type, with each value at its 1-based position. */
    static String record(char type, Object... positionsAndValues)
    {
        StringBuffer line = new StringBuffer(type + " ".repeat(93));
        for(int i = 0; i < positionsAndValues.length; i += 2)
        {
            int from = ((Integer)positionsAndValues[i]).intValue() - 1;
            String value = (String)positionsAndValues[i + 1];
            line.replace(from, from + value.length(), value);
        }
        return line.append('\n').toString();
    }

    static File write(File dir, String name, String text)
        throws Exception
    {
        File file = new File(dir, name);
        Files.writeString(file.toPath(), text);
        return file;
    }
}
