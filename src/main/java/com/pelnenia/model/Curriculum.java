/*
 * Holds the user's main CV: personal data, the country and province each as an id plus a name, the
 * city only as a string id, a photo path, and four completion ints. It also holds three section
 * wrappers, each pairing a stored total with its entry list (Experience, Education, Skill). The
 * totals are separate fields; nothing here derives them from the list sizes.
 */
package com.pelnenia.model;

import java.util.List;

/**
 * Currículum principal del usuario. curriculumId no viene dentro del objeto: la app lo copia del
 * campo de igual nombre de la respuesta.
 */
public class Curriculum {

    String curriculumId;
    String name;
    String surname;
    String phone1;
    String birthdate;
    int idcountry;
    String country;
    int idprovince;
    String province;
    String cityId;
    String photopath;
    /**
     * The completion values are plain ints that this class stores but never interprets.
     */
    int iscomplete;
    int profilecompleted;
    int experiencecompleted;
    int educationcompleted;
    Experiences experiences;
    Educations educations;
    Skills skills;

    public String getCurriculumId() {
        return curriculumId;
    }

    public void setCurriculumId(String curriculumId) {
        this.curriculumId = curriculumId;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getPhone1() {
        return phone1;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public int getIdcountry() {
        return idcountry;
    }

    public String getCountry() {
        return country;
    }

    public int getIdprovince() {
        return idprovince;
    }

    public String getProvince() {
        return province;
    }

    public String getCityId() {
        return cityId;
    }

    public String getPhotopath() {
        return photopath;
    }

    public int getIscomplete() {
        return iscomplete;
    }

    public int getProfilecompleted() {
        return profilecompleted;
    }

    public int getExperiencecompleted() {
        return experiencecompleted;
    }

    public int getEducationcompleted() {
        return educationcompleted;
    }

    public Experiences getExperiences() {
        return experiences;
    }

    public Educations getEducations() {
        return educations;
    }

    public Skills getSkills() {
        return skills;
    }

    /**
     * numtotalexperience is stored as received; nothing here ties it to experience.size().
     */
    public static class Experiences {

        int numtotalexperience;
        List<Experience> experience;

        public int getNumtotalexperience() {
            return numtotalexperience;
        }

        public List<Experience> getExperience() {
            return experience;
        }
    }

    /**
     * Same shape as Experiences: a stored total next to the Education list.
     */
    public static class Educations {

        int numtotaleducation;
        List<Education> education;

        public int getNumtotaleducation() {
            return numtotaleducation;
        }

        public List<Education> getEducation() {
            return education;
        }
    }

    /**
     * Curriculum.getSkills returns this wrapper, while Skills.getSkills returns the inner List of
     * Skill, so skills data is reached with two calls of the same name.
     */
    public static class Skills {

        int numtotalskills;
        List<Skill> skills;

        public int getNumtotalskills() {
            return numtotalskills;
        }

        public List<Skill> getSkills() {
            return skills;
        }
    }
}
