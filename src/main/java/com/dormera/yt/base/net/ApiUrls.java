/*
 * Constant server addresses, each made by appending a fixed path to BASE once, when the class is
 * first loaded; later changes to the property have no effect on them.
 */
package com.dormera.yt.base.net;

/**
 * Every server address. They are built on BASE, which the system property dormera.server sets and
 * which points at this machine by default.
 */
public class ApiUrls {
    public static final String BASE = System.getProperty("dormera.server", "http://localhost:8765/");

    /**
     * USER_INFO and userInfoUrl are the same address, so either name reaches user/info.
     */
    public static final String USER_INFO = BASE + "user/info";
    public static final String USER_INFO_UPDATE = BASE + "user/update";
    public static final String userInfoUrl = BASE + "user/info";
    public static final String infoSetUrl = BASE + "user/infoset";
    public static final String loginUrl = BASE + "user/login";
    public static final String registerUrl = BASE + "user/register";
    public static final String findPwdUrl = BASE + "user/findpwd";
    public static final String resetPwdUrl = BASE + "user/resetpwd";
    public static final String schoolListUrl = BASE + "user/schools";
    public static final String lastVersionUrl = BASE + "version/last";
    public static final String subTextUrl = BASE + "comp/subtext";
    public static final String subPicUrl = BASE + "comp/subpic";
    /**
     * Unlike the others, this address names an HTML page, comp/editor.html, rather than a bare
     * path.
     */
    public static final String composionContentUrl = BASE + "comp/editor.html";
    public static final String getCompUrl = BASE + "comp/get";
    public static final String compviewUrl = BASE + "comp/view";
    public static final String delCompUrl = BASE + "comp/del";
    public static final String complikeUrl = BASE + "comp/like";
    public static final String compunlikeUrl = BASE + "comp/unlike";
    public static final String stuCedCompUrl = BASE + "comp/stucedlist";
    public static final String stuNnCompUrl = BASE + "comp/stunnlist";
    public static final String recommCompAltUrl = BASE + "comp/recommalt";
    /**
     * sendCorrUrl lives under invite/, not corr/, so it sits with the invite addresses.
     */
    public static final String inviteTeacListUrl = BASE + "invite/teachers";
    public static final String randomTeacUrl = BASE + "invite/randomteac";
    public static final String sendCorrUrl = BASE + "invite/send";
    public static final String studentInviteListUrl = BASE + "corr/invitelist";
    public static final String getInstUnncompUrl = BASE + "corr/instunnlist";
    public static final String teacUncomplistUrl = BASE + "corr/getunclist";
    public static final String remainUrl = BASE + "corr/remain";
    public static final String submitUrl = BASE + "corr/submit";
    public static final String refuseCorrectUrl = BASE + "corr/refusecorrect";
    public static final String teacCedListUrl = BASE + "corr/teaccedlist";
    public static final String teacUnclistUrl = BASE + "corr/teacunclist";
    public static final String delCorredUrl = BASE + "corr/del";
    public static final String addRecommUrl = BASE + "recomm/addrecomm";
    public static final String recommListUrl = BASE + "recomm/list";
    public static final String delRecommUrl = BASE + "recomm/del";
    public static final String commListUrl = BASE + "comm/list";
    public static final String commAddUrl = BASE + "comm/add";
    public static final String commDelUrl = BASE + "comm/del";
    public static final String todoCountUrl = BASE + "todo/count";
    public static final String todoListUrl = BASE + "todo/list";
    public static final String signTodoUrl = BASE + "todo/sign";
}
