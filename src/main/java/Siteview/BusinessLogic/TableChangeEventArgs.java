/*
 * Carries one table-change notice: table name, change type, progress as current of total, and a
 * cancel flag, all fixed when it is built.
 */
package Siteview.BusinessLogic;

import Siteview.TableChangeEventType;

import system.EventArgs;

/**
 * A table about to change during a commit: the current definition out of the total.
 */
public class TableChangeEventArgs extends EventArgs
{
    private String m_strTableName;
    private TableChangeEventType m_type;
    private int m_nCurrent;
    private int m_nTotal;
    private boolean m_bCancel;

    public TableChangeEventArgs(String strTableName, TableChangeEventType type, Integer nCurrent, Integer nTotal, boolean bCancel)
    {
        this.m_strTableName = strTableName;
        this.m_type = type;
        // The Integer arguments are unboxed into int fields, so a null current or total throws
        // NullPointerException here.
        this.m_nCurrent = nCurrent;
        this.m_nTotal = nTotal;
        this.m_bCancel = bCancel;
    }

    public String get_TableName()
    {
        return this.m_strTableName;
    }

    public TableChangeEventType get_Type()
    {
        return this.m_type;
    }

    public int get_Current()
    {
        return this.m_nCurrent;
    }

    public int get_Total()
    {
        return this.m_nTotal;
    }

    public boolean get_Cancel()
    {
        // Only the constructor sets this flag; this class gives handlers no way to change it.
        return this.m_bCancel;
    }
}
