/*
 * Carries one user's profile as plain string fields plus a list of class records, built either
 * empty, through setters, or through the thirteen-argument constructor. Nothing here validates or
 * parses input; each field is stored exactly as passed, and unset fields stay null. ExternInfo
 * describes one class link and is Serializable, so the list can be serialized with its owner.
 */
package com.dormera.yt.mine.model;

import java.io.Serializable;
import java.util.List;

public class UserInfo implements Serializable {

   /* ·userId：用户ID
·showName:用户昵称
·imgPath：用户头像地址
·sex：性别
·school：学校名称
·grade：年级
·externInfo：班级相关信息
{"CLASS_ID":班级ID,
"CLASS_NAME":班级名称,
"GRADE_ID":班级年级Id,
"GRADE_NAME":班级名称,
"PORTRAIT_URL":班级头像地址,
"SCHOOL_ID":所属学校ID,
"SCHOOL_NAME":所属学校名称}
·userEmail：邮箱
·province：省份
·city：城市
·region：区县
·remark：备注信息
·registType：注册方式,*/

    private String userId;//用户ID
    /**
     * userType has no setter and is not a constructor argument, so it stays null for objects made
     * by either constructor.
     */
    private String userType;
    private String showName;//用户昵称
    private String imgPath;
    private String sex;//性别
    private String school;//学校名字,
    private String grade;//年级
    /**
     * setExternInfo, getExternInfo and the constructor all store or return the same list
     * reference, so changes made to that list are seen through this object.
     */
    private List<ExternInfo> externInfoList;
    private String remark;//备注信息
    private String userEmail;//电子邮箱
    private String province;//省份,
    private String city;//城市,
    private String region;//县,
    private String registType;//注册方式,

    public String getUserId() {
        return userId;
    }

    public String getRegistType() {
        return registType;
    }

    public String getRemark() {
        return remark;
    }

    public String getRegion() {

        return region;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public List<ExternInfo> getExternInfo() {
        return externInfoList;
    }

    public String getGrade() {
        return grade;
    }

    public String getSchool() {
        return school;
    }

    public String getUserType() {
        return userType;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getShowName() {
        return showName;
    }

    public String getSex() {
        return sex;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setExternInfo(List<ExternInfo> extern_info) {
        this.externInfoList = extern_info;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {

        this.city = city;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRegistType(String registType) {
        this.registType = registType;
    }

    /**
     * The label reads "Info", and the list is printed through each ExternInfo's own toString.
     */
    @Override
    public String toString() {
        return "Info{" +
                "userId='" + userId + '\'' +
                ", showName='" + showName + '\'' +
                ", imgPath='" + imgPath + '\'' +
                ", sex='" + sex + '\'' +
                ", school='" + school + '\'' +
                ", grade='" + grade + '\'' +
                ", externInfo=" + externInfoList +
                ", userEmail='" + userEmail + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", region='" + region + '\'' +
                ", remark='" + remark + '\'' +
                ", registType='" + registType + '\'' +
                '}';
    }

    /**
     * Leaves all fields null; MineFragment starts with such an instance until a parsed one
     * replaces it.
     */
    public UserInfo() {
    }

    /**
     * Twelve of the thirteen arguments are Strings matched only by position, so two swapped values
     * compile silently; externInfo sits seventh, between grade and userEmail.
     */
    public UserInfo(String userId, String showName, String imgPath, String sex, String school, String grade,
                    List<ExternInfo> externInfo, String userEmail, String province, String city, String region, String remark,
                    String registType) {
        this.userId = userId;
        this.showName = showName;
        this.imgPath = imgPath;
        this.sex = sex;
        this.school = school;
        this.grade = grade;
        this.externInfoList = externInfo;
        this.userEmail = userEmail;
        this.province = province;
        this.city = city;
        this.region = region;
        this.remark = remark;
        this.registType = registType;
    }

    /**
     * One class link with ids and names for class, school and grade plus a portrait address, all
     * kept as strings.
     */
    static public class ExternInfo implements Serializable {
        private String className;
        private String classId;
        private String schoolName;
        private String schoolId;
        private String gradeName;
        private String gradeId;
        private String portraitUrl;

        /**
         * Leaves every field null; there are no setters, so only the other constructor fills in
         * values.
         */
        public ExternInfo() {

        }

        /**
         * Parameter order differs from field order: gradeName comes first and classId last, so new
         * ExternInfo("3", "Class 2", ...) puts "3" in gradeName.
         */
        public ExternInfo(String gradeName, String className, String schoolName, String schoolId,
                          String gradeId, String portraitUrl, String classId) {
            this.gradeName = gradeName;
            this.className = className;
            this.schoolName = schoolName;
            this.schoolId = schoolId;
            this.gradeId = gradeId;
            this.portraitUrl = portraitUrl;
            this.classId = classId;
        }

        /**
         * Each value is labelled with an upper-case key such as GRADE_NAME or CLASS_ID.
         */
        @Override
        public String toString() {
            return "ExternInfo{" +
                    "GRADE_NAME='" + gradeName + '\'' +
                    ", CLASS_NAME='" + className + '\'' +
                    ", SCHOOL_NAME='" + schoolName + '\'' +
                    ", SCHOOL_ID='" + schoolId + '\'' +
                    ", GRADE_ID='" + gradeId + '\'' +
                    ", PORTRAIT_URL='" + portraitUrl + '\'' +
                    ", CLASS_ID='" + classId + '\'' +
                    '}';
        }
    }
}
