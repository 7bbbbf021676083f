package nz.co.obretor.ondemand.play.model.graphql

import java.io.Serializable

/** A sponsor's logo on a show (ShowData.sponsors); nothing reads its fields yet. */
class LogoInfo : Serializable
