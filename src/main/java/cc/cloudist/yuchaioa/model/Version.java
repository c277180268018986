package cc.cloudist.yuchaioa.model;

/**
 * The served release (ycoa.json): {"versionCode":158,"versionName":"1.5.8","url":..,"description":..}.
 */
public class Version {
    public int versionCode;
    public String versionName;
}
