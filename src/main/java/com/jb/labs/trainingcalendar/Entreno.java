/*
 * Plain mutable holder for one training, with no checks: each setter stores its argument as given
 * and each getter returns it. CalendarEvent reads its sport and description to fill a calendar
 * event's title and description.
 */
package com.jb.labs.trainingcalendar;

/**
 * Datos de un entreno
 *
 */
public class Entreno {

	private String dia;
	private String hora;
	private String deporte;
	/**
	 * Numeric distance, read together with tipo_distancia; a list row in the tests shows it as
	 * "Distancia: 10.0 Metros".
	 */
	private double distancia;
	/**
	 * Unit name for distancia; the tests see values such as Metros and Kilómetros.
	 */
	private String tipo_distancia;
	private double tiempo;
	private String descripcion;
	private String comentario;
	private String valoracion;
	/**
	 * Id of the phone calendar event linked to this training, as returned by
	 * CalendarEvent.addCalendarEvent. The tests seed 0 for a training without an event, and the
	 * field is 0 until set.
	 */
	private long id_notificacion;

	public String getDia() {
		return dia;
	}

	public void setDia(String dia) {
		this.dia = dia;
	}

	public String getHora() {
		return hora;
	}

	public void setHora(String hora) {
		this.hora = hora;
	}

	public String getDeporte() {
		return deporte;
	}

	public void setDeporte(String deporte) {
		this.deporte = deporte;
	}

	public double getDistancia() {
		return distancia;
	}

	public void setDistancia(double distancia) {
		this.distancia = distancia;
	}

	public void setTipo_distancia(String tipo_distancia) {
		this.tipo_distancia = tipo_distancia;
	}

	public double getTiempo() {
		return tiempo;
	}

	public void setTiempo(double tiempo) {
		this.tiempo = tiempo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getComentario() {
		return comentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}

	public String getValoracion() {
		return valoracion;
	}

	public void setValoracion(String valoracion) {
		this.valoracion = valoracion;
	}

	public long getId_notificacion() {
		return id_notificacion;
	}

	public void setId_notificacion(long id_notificacion) {
		this.id_notificacion = id_notificacion;
	}
}
