package com.evveto.android.ui.activities.signup.base;

/**
 * Sign-up data gathered over the registration steps: name, gender ("m"/"f") and age on the first,
 * email and password on the second.
 */
public class UserRegister {

    private String name;
    private int age;
    private String gender;
    private String email;
    private String pass;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }
}
