package top.pelmevel.cnpccurios;

import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod class Forge constructs; the mixins of cnpccurios.mixins.json do the mod's work.
 */
@Mod("cnpccurios")
public final class CNPCcurios {
    public static final Logger LOGGER = LoggerFactory.getLogger("cnpccurios");
}
