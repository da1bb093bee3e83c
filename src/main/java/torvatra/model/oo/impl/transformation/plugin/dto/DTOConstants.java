package torvatra.model.oo.impl.transformation.plugin.dto;

/**
 * Marker of the DTO transformation: the DTO plug-in implements it.
 */
public interface DTOConstants
{
}
