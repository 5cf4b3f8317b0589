/*
 * Holder for the signed-in user's id and login name; the id is a boxed Integer, so it stays null
 * until set.
 */
package com.jb.labs.trainingcalendar;

/**
 * Datos del usuario de la sesión
 *
 */
public class Usuario {

	private Integer id_usuario;
	private String login_usuario;

	public Integer getId_usuario() {
		return id_usuario;
	}

	public void setId_usuario(Integer id_usuario) {
		this.id_usuario = id_usuario;
	}

	public String getLogin_usuario() {
		return login_usuario;
	}

	public void setLogin_usuario(String login_usuario) {
		this.login_usuario = login_usuario;
	}
}
