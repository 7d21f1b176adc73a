/*
 * Opens or creates a record store by name, reads its records back as Strings and closes it; open
 * must run first, and every failure is printed, not thrown.
 */
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

final class ScoreStore
{
    RecordStore recordStore;
    
    public final void open(final String name) {
        try {
            this.recordStore = RecordStore.openRecordStore(name, true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    // each record as the text it was stored from
    public final Vector readRecords() {
        final Vector records = new Vector();
        try {
            // With no filter or comparator, all records come back in no set order; if open failed,
            // the null store throws here and an empty Vector is returned.
            final RecordEnumeration enumeration = this.recordStore.enumerateRecords(null, null, false);
            while (enumeration.hasNextElement()) {
                records.addElement(new String(enumeration.nextRecord()));
            }
            enumeration.destroy();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return records;
    }
    
    public final void close() {
        try {
            this.recordStore.closeRecordStore();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
