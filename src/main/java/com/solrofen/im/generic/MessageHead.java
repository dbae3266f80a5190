package com.solrofen.im.generic;

/**
 * Head of a generic message. Its fields live in the head map, next to any entries a caller adds.
 */
public class MessageHead {

    private GenericMap headMap = new GenericMap();

    public GenericMap getHeadMap() {
        return headMap;
    }

    public void setTo(String to) {
        headMap.setString("to", to);
    }

    public void setToRegion(String toRegion) {
        headMap.setString("toRegion", toRegion);
    }

    public void setService(String service) {
        headMap.setString("service", service);
    }

    public String getService() {
        return headMap.getString("service");
    }
}
