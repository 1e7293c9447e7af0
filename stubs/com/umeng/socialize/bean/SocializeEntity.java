// Stand-in for the old Umeng social SDK's SocializeEntity: the share subject of one service descriptor.
package com.umeng.socialize.bean;

public class SocializeEntity {
    public final String descriptor;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }
}
