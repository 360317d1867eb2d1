package com.raldevia.pavika.model;

/**
 * A class or department of an organization. source tells the adapters which screen built the row
 * ("COLLEGE_DETAILS", "USER_GOAL", or the SOURCE extra of the premium class list).
 */
public class DepartmentModel {

    int id;
    String name;
    String image;
    String source;
    int organizationId;
    String code;
    String secretCode;

    public DepartmentModel(int id, String name, String source) {
        this.id = id;
        this.name = name;
        this.source = source;
    }

    public DepartmentModel(int id, String name, String image, String source, int organizationId, String code, String secretCode) {
        this(id, name, source);
        this.image = image;
        this.organizationId = organizationId;
        this.code = code;
        this.secretCode = secretCode;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }
}
