// Stand-in for the phone eID SDK (cn.eid.mobile.opensdk); TeIDAuthEngine holds the carrier setting.
package cn.eid.mobile.opensdk.authapi;

import java.util.ArrayList;
import java.util.List;

public class TeIDStatusList {
    public List<TeIDStatus> statusList = new ArrayList<>();
}
