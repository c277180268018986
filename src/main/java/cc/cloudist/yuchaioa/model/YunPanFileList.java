package cc.cloudist.yuchaioa.model;

import java.util.ArrayList;

/**
 * A page of the cloud drive catalog: {"data":{"files":[..]}}.
 */
public class YunPanFileList {
    public Data data;

    public static class Data {
        public ArrayList<YunPanFile> files;
    }
}
