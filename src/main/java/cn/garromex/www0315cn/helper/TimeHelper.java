package cn.garromex.www0315cn.helper;

/**
 * Held by DetailActivity, which calls none of its members.
 */
public class TimeHelper {
}
