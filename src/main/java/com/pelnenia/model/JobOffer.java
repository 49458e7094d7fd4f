/*
 * Data holder for a job offer: ids, title, company, town, links, requirements, contract, salary
 * and workday text, and several int flags. Most accessors pass fields through unchanged. The
 * exception is getDate, which treats the stored date as Unix seconds and returns it as
 * day/month/year. Salary and workday have getters only.
 */
package com.pelnenia.model;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JobOffer {

    String idjoboffer;
    String jobtitle;
    String companyname;
    String town;
    String date;
    /**
     * Flags start at 0 when nothing sets them.
     */
    int isfavorite = 0;
    int issigned = 0;
    int ishighlighted = 0;
    int isreaded = 0;
    int ispremium = 0;
    String url;
    String externurl;
    String secondaryrequirements;
    String minstudies;
    String contracttype;
    String idanswer;
    String idapplication;
    String experience;
    String salary;
    String workday;

    public String getIdjoboffer() {
        return idjoboffer;
    }

    public void setIdjoboffer(String _idjoboffer) {
        idjoboffer = _idjoboffer;
    }

    public String getTitle() {
        return jobtitle;
    }

    public void setTitle(String _jobtitle) {
        jobtitle = _jobtitle;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String _companyname) {
        companyname = _companyname;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String _town) {
        town = _town;
    }

    public String getDate() {
        // The stored string must be a decimal count of seconds: Long.parseLong throws
        // NumberFormatException on anything else, including null. Multiplying by 1000 gives the
        // milliseconds Timestamp expects, so "86400" becomes 86,400,000.
        Timestamp stamp = new Timestamp(Long.parseLong(date) * 1000);
        Date date = new Date(stamp.getTime());
        // A new formatter each call avoids sharing SimpleDateFormat, which is not thread-safe. It
        // uses the default time zone, so "86400" gives 02/01/1970 in UTC but can give another day
        // elsewhere.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        return sdf.format(date);
    }

    /**
     * Stores the raw seconds string, so what goes into setDate differs in form from what getDate
     * returns.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public int getIsfavorite() {
        return isfavorite;
    }

    public void setIsfavorite(int _isfavorite) {
        isfavorite = _isfavorite;
    }

    public int getIsreaded() {
        return isreaded;
    }

    public void setIsreaded(int isreaded){this.isreaded = isreaded;}


    public int getIssigned() {
        return issigned;
    }

    public void setIssigned(int _issigned) {
        issigned = _issigned;
    }

    public int getIshighlighted() {
        return ishighlighted;
    }

    public void setIshighlighted(int _ishighlighted) {
        ishighlighted = _ishighlighted;
    }

    public int getIspremium() {
        return ispremium;
    }

    public void setIspremium(int _ispremium) {
        ispremium = _ispremium;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String _url) {
        url = _url;
    }

    public String getExternurl() {
        return externurl;
    }

    public void setExternurl(String _externurl) {
        externurl = _externurl;
    }

    public String getSecondaryrequirements() {
        return secondaryrequirements;
    }

    public void setSecondaryrequirements(String secondaryrequirements) {
        this.secondaryrequirements = secondaryrequirements;
    }

    public String getMinstudies() {
        return minstudies;
    }

    public void setMinstudies(String minstudies) {
        this.minstudies = minstudies;
    }

    public String getContracttype() {
        return contracttype;
    }

    public void setContracttype(String contracttype) {
        this.contracttype = contracttype;
    }

    public String getIdAnswer() {
        return idanswer;
    }

    public void setIdAnswer(String _idanswer) {
        idanswer = _idanswer;
    }

    public String getIdApplication() {
        return idapplication;
    }

    public void setIdApplication(String idapplication) {
        this.idapplication = idapplication;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getSalary() {
        return salary;
    }

    public String getWorkday() {
        return workday;
    }
}
