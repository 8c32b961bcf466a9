/*
 * Logged-in user record. Identity fields and the token are read-only, while nickname, avatar key,
 * avatar address and sex have setters so profile edits can update the object already held. The
 * nested NewUserInfo carries profile details with separate region codes for province, city and
 * area.
 */
package com.belravia.user.storage.vo;

/**
 * 登录用户信息；sex 1男 0女，未设置为null
 */
public class UserInfoVO {
    private String id;
    private String token;
    private String name;
    private String nickname;
    private String phone;
    private String avatar;//头像key
    private String avatar_url;//头像地址
    /**
     * Boxed Integer rather than int, so an unset value stays null instead of defaulting to 0,
     * which would read as female.
     */
    private Integer sex;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    /**
     * 个人资料
     */
    public static class NewUserInfo {
        /**
         * All seven fields are read-only here, and the three adcode fields are kept as separate
         * strings rather than one combined code.
         */
        private String name;
        private String phone;
        private String email;
        private String areas_name;
        private String adcode_province;
        private String adcode_city;
        private String adcode_area;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }

        public String getAreas_name() {
            return areas_name;
        }

        public String getAdcode_province() {
            return adcode_province;
        }

        public String getAdcode_city() {
            return adcode_city;
        }

        public String getAdcode_area() {
            return adcode_area;
        }
    }
}
