/*
 * Plain holder for the user's profile, with one getter and setter per field and no checks. Age is
 * kept as an int and the birth date as text; the profile test enters the date through a picker and
 * reads it back as dd/MM/yyyy.
 */
package com.jb.labs.trainingcalendar;

/**
 * Datos del perfil del usuario
 *
 */
public class Perfil {

	private String nombre;
	private String apellidos;
	private int edad;
	private String fecha_nacimiento;
	private String pais;
	private String provincia;

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getApellidos() {
		return apellidos;
	}

	public void setApellidos(String apellidos) {
		this.apellidos = apellidos;
	}

	public int getEdad() {
		return edad;
	}

	public void setEdad(int edad) {
		this.edad = edad;
	}

	public String getFecha_nacimiento() {
		return fecha_nacimiento;
	}

	public void setFecha_nacimiento(String fecha_nacimiento) {
		this.fecha_nacimiento = fecha_nacimiento;
	}

	public String getPais() {
		return pais;
	}

	public void setPais(String pais) {
		this.pais = pais;
	}

	public String getProvincia() {
		return provincia;
	}

	public void setProvincia(String provincia) {
		this.provincia = provincia;
	}
}
