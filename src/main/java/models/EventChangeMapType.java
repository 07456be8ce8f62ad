package models;

//Event khi thay doi map type
public class EventChangeMapType {
    /**
     * Index of the selected map type; no range check is done here.
     */
    public int mapTypeIdx;

    public EventChangeMapType(int idx) {
        mapTypeIdx = idx;
    }
}
