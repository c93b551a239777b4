package com.fr.print;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.ComparatorUtils;
import com.fr.print.db.PrintDBHelper;

import java.io.Serializable;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Links a second IP (CHILDIP) to the print offset record (motherId) of another IP, so that the
 * second machine prints with the offsets copied from the first.
 */
public class OffsetIPRelativeAction implements Serializable {
    public static final String TABLE_NAME = "SET_OFFSET_IP_RELATIVE";
    /**
     * -1 until the constructor with values sets them.
     */
    private long id = -1;
    private long motherId = -1;
    private String CHILDIP = "";

    public OffsetIPRelativeAction() {
    }

    public OffsetIPRelativeAction(long id, long motherId, String childIP) {
        this.id = id;
        this.motherId = motherId;
        this.CHILDIP = childIP;
    }

    /**
     * The links of the record motherId to the IP ip.
     */
    public List getRelativeList(long motherId, String ip) {
        List list = new ArrayList();
        // Only the links of this IP are read from the database. The mother record is matched here
        // in memory. Gives an empty list when none match.
        List all = PrintDBHelper.createDAOSession().listByFieldValue(OffsetIPRelativeAction.class, "CHILDIP", ip);
        for (Iterator it = all.iterator(); it.hasNext(); ) {
            OffsetIPRelativeAction oa = (OffsetIPRelativeAction) it.next();
            if (oa.getMotherId() == motherId) {
                list.add(oa);
            }
        }
        return list;
    }

    public long getId() {
        return id;
    }

    public long getMotherId() {
        return motherId;
    }

    /**
     * Equality is by motherId and CHILDIP only; id is ignored, so two stored rows for the same
     * link are equal.
     */
    public boolean equals(Object o) {
        return o instanceof OffsetIPRelativeAction && ((OffsetIPRelativeAction) o).motherId == motherId
                && ComparatorUtils.equals(((OffsetIPRelativeAction) o).CHILDIP, CHILDIP);
    }

    /**
     * Equal objects share motherId, so this agrees with equals. The long is cut to an int.
     */
    public int hashCode() {
        return (int) motherId;
    }

    /**
     * The field names must match the fields of this class. CHILDIP is also the field name
     * getRelativeList queries by.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
            OffsetIPRelativeAction.class, new Table(TABLE_NAME), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
            new CommonFieldColumnMapper("motherId", Types.INTEGER, "MOTHERID", new ColumnSize(20), true),
            new CommonFieldColumnMapper("CHILDIP", Types.VARCHAR, "CHILDIP", new ColumnSize(20), true)
    });
}
