/*
 * Holds one entry row of an intverfile as plain get/set fields. It carries an apply id and number,
 * a type and a level each with an id and a name, effective and expire times as text, and the
 * entry's own id. No validation or conversion happens here, so whatever the caller sets is
 * returned unchanged.
 */
package kd.tsc.tsrbd.business.domain.interviewer.entity;

public class Intverfileentry {
    /**
     * The long ids are primitives, so a field that is never set reads as 0, not null; callers must
     * treat 0 as "no id".
     */
    private long applyid ;
    private String applynumber ;
    private long intvertypeid ;
    private long intverlevelid ;
    private String intvertypename ;
    private String intverlevelname;
    /**
     * Both times are stored as strings with no parsing or format check, so any order between
     * efftime and expiretime depends on the code that fills them.
     */
    private String efftime;
    private String expiretime;
    private long entryid;
    public long getApplyid() {
        return applyid;
    }

    public void setApplyid(long applyid) {
        this.applyid = applyid;
    }

    public String getApplynumber() {
        return applynumber;
    }

    public void setApplynumber(String applynumber) {
        this.applynumber = applynumber;
    }

    public long getIntvertypeid() {
        return intvertypeid;
    }

    public void setIntvertypeid(long intvertypeid) {
        this.intvertypeid = intvertypeid;
    }

    public long getIntverlevelid() {
        return intverlevelid;
    }

    public void setIntverlevelid(long intverlevelid) {
        this.intverlevelid = intverlevelid;
    }

    public String getIntvertypename() {
        return intvertypename;
    }

    public void setIntvertypename(String intvertypename) {
        this.intvertypename = intvertypename;
    }

    public String getIntverlevelname() {
        return intverlevelname;
    }

    public void setIntverlevelname(String intverlevelname) {
        this.intverlevelname = intverlevelname;
    }

    public String getEfftime() {
        return efftime;
    }

    public void setEfftime(String efftime) {
        this.efftime = efftime;
    }

    public String getExpiretime() {
        return expiretime;
    }

    public void setExpiretime(String expiretime) {
        this.expiretime = expiretime;
    }

    public long getEntryid() {
        return entryid;
    }

    public void setEntryid(long entryid){
        this.entryid = entryid;
    }
}
